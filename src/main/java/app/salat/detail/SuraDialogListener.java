/*
 * Handles a choice in the dialog for one verse of a SingleSuraFragment, routing by the chosen
 * item's index. Items 0 and 1 call openTafsir with a second argument of 1 or 2. Item 2 copies the
 * verse, item 3 shares its text through a chooser, and item 4 shares a rendered image of the
 * fragment's view. Any other index is ignored.
 */
package app.salat.detail;

import android.content.DialogInterface;
import android.content.Intent;

import com.veltenia.salatbn.R;

import app.audio.data.AudioUtils;
import app.share.ShareImageTask;

import timber.log.Timber;

public final class SuraDialogListener implements DialogInterface.OnClickListener {
    public final SingleSuraFragment owner;

    /**
     * One-based verse number as given to the constructor. copyVerse and shareTexts take position -
     * 1, while openTafsir and getAyahTitle get it unchanged.
     */
    public final int position;

    public SuraDialogListener(SingleSuraFragment owner, int number) {
        this.owner = owner;
        this.position = number;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which != 0) {
            if (which != 1) {
                if (which != 2) {
                    if (which != 3) {
                        // The image renders owner.getView(), and the verse title for chapterId - 1 and
                        // position names the file.
                        if (which != 4)
                            return;
                        (new ShareImageTask(this.owner.getActivity(),
                                this.owner.getView()))
                                .execute(AudioUtils.getAyahTitle(this.owner.getActivity(),
                                        this.owner.chapterId - 1, this.position));
                        return;
                    }
                    SingleSuraFragment fragment = this.owner;
                    // Position 1 reads shareTexts[0].
                    int i = this.position - 1;
                    // An index outside shareTexts, or any other exception while building or
                    // starting the chooser, is logged with Timber, and the choice then does
                    // nothing more.
                    try {
                        Intent intent = new Intent("android.intent.action.SEND");
                        intent.setType("text/plain");
                        intent.putExtra("android.intent.extra.SUBJECT", fragment.getString(R.string.app_name));
                        intent.putExtra("android.intent.extra.TEXT", fragment.shareTexts[i]);
                        Intent createChooser = Intent.createChooser(intent, fragment.getString(R.string.share_sura));
                        fragment.startActivity(createChooser);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Timber.e(e);
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                    return;
                }
                this.owner.copyVerse(this.position - 1);
                return;
            }
            this.owner.openTafsir(this.position, 2);
            return;
        }

        this.owner.openTafsir(this.position, 1);
    }
}
