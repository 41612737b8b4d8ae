/*
 * Shows a fixed list of 14 prayer steps, where each row pairs a title from SalatNames.SALAT_TERMS
 * with a vector icon from drawableIds at the same position. newInstance stores the page number in
 * the fragment arguments, and onActivityCreated reads it back. onActivityCreated also keeps the
 * activity's inflater for the adapter, attaches the adapter and styles the list. Clicking a row
 * opens ViewerActivity with the row position and page number, except row 13 on page 2, which goes
 * to ActionDispatcher instead.
 */
package app.home;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.ListFragment;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.salat.SalatNames;
import app.share.ThemeColors;
import app.ui.ActionDispatcher;

import com.veltenia.salatbn.R;
import com.veltenia.salatbn.viewerpage.ViewerActivity;

import timber.log.Timber;

public class ChapterListFragment extends ListFragment {

  /**
   * Indexed by list position, so it must hold one entry for each of the 14 rows that getCount
   * reports; several rows deliberately share the same icon.
   */
  public final int[] drawableIds = new int[] {
    R.drawable.adhan, R.drawable.wudoo,
    R.drawable.niyyah, R.drawable.takbir,
    R.drawable.qiyam, R.drawable.qiyam,
    R.drawable.rukoo, R.drawable.qiyam2,
    R.drawable.sijdah, R.drawable.sitting,
    R.drawable.sitting, R.drawable.sitting,
    R.drawable.sitting, R.drawable.dua,
  };

  public LayoutInflater inflater;
  public int pageNumber;

  /**
   * The page goes into the arguments bundle rather than a field, so it is restored when the system
   * recreates the fragment.
   */
  public static ChapterListFragment newInstance(int page) {
    Timber.d("newInstance %d", page);
    ChapterListFragment chapterListFragment =
      new ChapterListFragment();

    Bundle bundle = new Bundle();
    bundle.putInt("page", page);
    chapterListFragment.setArguments(bundle);
    return chapterListFragment;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    // what the base implementation does
    super.onActivityCreated(savedInstanceState);

    // The arguments are read without a null check, so the fragment must be created through
    // newInstance.
    pageNumber = getArguments().getInt("page");
    // Kept in a field because ChapterAdapter.getView inflates rows with it, so it has to be set
    // before the adapter is attached below.
    inflater = getActivity().getLayoutInflater();
    ChapterAdapter adapter = new ChapterAdapter();
    setListAdapter(adapter);
    Timber.d("chaplist created");
    //get List view and disable the divider
    ListView lv = getListView();
    lv.setDivider(null);
    // This must come after setDivider(null), because setting the divider also resets the height;
    // with no drawable, the 6 pixels only leave a gap between rows.
    lv.setDividerHeight(6);
    // Before Lollipop, the row selector is tinted with the theme's primary colour using SRC_IN, so
    // the pressed highlight keeps its shape but takes that colour.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      lv
        .getSelector()
        .setColorFilter(
          ThemeColors.getPrimaryColor(getActivity()),
          PorterDuff.Mode.SRC_IN
        );
    }
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    // Position 13, the last row, on page 2 is routed to ActionDispatcher with id 63 and page 2
    // instead of the in-app viewer.
    if (position == 13 && pageNumber == 2) {
      ActionDispatcher.dispatch(63, 2, getActivity());
    } else {
      Intent in = new Intent(getActivity(), ViewerActivity.class);
      in.putExtra("idnum", position);
      in.putExtra("page", pageNumber);
      Timber.d("Starting Intent chap %d", pageNumber);
      startActivity(in);
    }
  }

  /**
   * Caches a row's views in its tag, so findViewById runs only when a row is first inflated.
   */
  public class ChapterViewHolder {
    public TextView titleView;
    public AppCompatImageView icon;
  }

  public class ChapterAdapter extends BaseAdapter {
    /**
     * Recycles convertView when possible: a new row is inflated and tagged with a fresh holder,
     * while a recycled row reuses its tag.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
      ChapterViewHolder holder;
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.main_singlesalatrow, parent, false);
        holder = new ChapterViewHolder();
        holder.titleView = convertView.findViewById(R.id.tv);
        holder.icon = convertView.findViewById(R.id.ivAppCompat);
        convertView.setTag(holder);
      } else
        holder = (ChapterViewHolder) convertView.getTag();

      holder.titleView.setText(SalatNames.SALAT_TERMS[position]);
      // A new vector drawable is built on every bind, resolved against the current context theme.
      VectorDrawableCompat drawable =
        VectorDrawableCompat.create(
          getResources(),
          drawableIds[position],
          getContext().getTheme()
        );
      holder.icon.setImageDrawable(drawable);
      return convertView;
    }

    @Override public int getCount() {
      // Fixed at 14, so positions run from 0 to 13 and index both SALAT_TERMS and drawableIds.
      return 14;
    }

    /**
     * The item and its id are both just the position.
     */
    @Override public Object getItem(int position) {
      return position;
    }

    @Override public long getItemId(int position) {
      return position;
    }
  }
}
