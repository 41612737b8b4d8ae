/*
 * Supplies one tutorial page chosen by the "page" argument. Page 0 inflates the about layout, page
 * 1 shows tutorial2 and page 2 shows tutorial1, each filling the page and fitted to centre. Any
 * other index gets an empty image view.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.veltenia.salatbn.R;

public class TutorialFragment extends Fragment {

  public int pageIndex;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    // Without arguments, pageIndex stays 0 and the page shows the about layout.
    if (bundle != null) {
      pageIndex = bundle.getInt("page");
    }
  }

  @Override public View onCreateView(
    LayoutInflater inflater,
    ViewGroup container, Bundle savedInstanceState
  ) {

    if (pageIndex == 0)
      return inflater.inflate(
        R.layout.layout_about_app, container, false
      );

    AppCompatImageView imageView = new AppCompatImageView(getActivity());
    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));


    // Indices other than 1 and 2 leave the image view with no image.
    switch (pageIndex) {
      case 1:
        imageView.setImageResource(R.drawable.tutorial2);
        break;
      case 2:
        imageView.setImageResource(R.drawable.tutorial1);
        break;
    }
    return imageView;
  }
}
