package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.SQLException;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.about.AboutDialogFragment;
import app.about.ContributeClickListener;
import app.about.DismissClickListener;
import app.about.FoundationClickListener;
import app.about.RatePromptListener;
import app.about.ShareAppListener;
import app.salat.VerseDatabase;

import com.veltenia.salatbn.R;
import com.veltenia.salatbn.compass.CompassActivity;
import com.veltenia.salatbn.prefs.SettingsActivity;

import f.b.k.g_2;
import f.b.k.h_2;
import f.b.k.k_2;
import f.b.k.s;
import f.b.k.v;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base for screens that share the toolbar, the overflow menu actions and the font-wrapping
 * context, and that open the verse database on create.
 */
public abstract class BaseActivity extends h_2 {
  public TextView titleView;
  public ViewPager viewPager;

  /**
   * Call this after the content view is set, because it looks up R.id.toolbar and
   * R.id.tvToolbarTitle in the inflated layout. The toolbar is installed only when the delegate's
   * host is an Activity.
   */
  public void setupToolbar() {
    Toolbar toolbar =
      (Toolbar) findViewById(R.id.toolbar);
    // install the toolbar as the support action bar
    k_2 delegate = (k_2) h();
    if (delegate.g instanceof Activity) {
      delegate.j();
      f.b.k.a actionBar = delegate.l;
      if (actionBar instanceof v) {
        // Fails fast when the current bar is a v. As the message says, the theme must turn off its
        // window action bar before a Toolbar can be used.
        throw new IllegalStateException("This Activity already has an action bar supplied by the window decor. Do not request Window.FEATURE_SUPPORT_ACTION_BAR and set windowActionBar to false in your theme to use a Toolbar instead.");
      }
      delegate.m = null;
      if (actionBar != null) {
        actionBar.f();
      }
      Window window;
      Window.Callback callback;
      // A null toolbar clears the bar and points the window callback back at delegate.j.
      if (toolbar != null) {
        Object host = delegate.g;
        s toolbarActionBar = new s(
          toolbar,
          host instanceof Activity
            ? ((Activity) host).getTitle()
            : delegate.n,
          delegate.j
        );
        delegate.l = toolbarActionBar;
        window = delegate.i;
        callback = toolbarActionBar.c;
      } else {
        delegate.l = null;
        window = delegate.i;
        callback = delegate.j;
      }
      // Both branches reach this line, so the window callback always matches the bar just
      // installed.
      window.setCallback(callback);
      delegate.b();
    }
    // Guarded because the bar can be null, for example when no toolbar was found.
    if (i() != null) {
      i().d(true);
      i().c(true);
    }
    titleView =
      (TextView) findViewById(R.id.tvToolbarTitle);
  }

  /**
   * Every handled id returns true. Unknown ids go to the superclass.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        break;

      case R.id.contribute: {
        View view = LayoutInflater.from(this)
          .inflate(R.layout.fragment_contribute, null);
        view.findViewById(R.id.action)
          .setOnClickListener(
            new ContributeClickListener(this)
          );
        view.findViewById(R.id.btnPlaystore)
          .setOnClickListener(
            new FoundationClickListener(this)
          );
        g_2.a builder = new g_2.a(this);
        AlertController.b_2 params = builder.a;
        // custom view, cancelable
        params.w = view;
        // params.w carries the inflated view and params.v stays 0. The about case below does the
        // reverse, with a layout id in v and w null.
        params.v = 0;
        params.x = false;
        params.o = true;
        // The dialog is built but not shown yet, so the close button can hold a reference to it
        // before show().
        g_2 dialog = builder.a();
        view.findViewById(R.id.close)
          .setOnClickListener(
            new DismissClickListener(dialog)
          );
        // Gravity and animation are set before show(). The full-size layout is applied only after
        // show(), and that order is kept below.
        final Window window = dialog.getWindow();
        window.getAttributes().gravity =
          Gravity.BOTTOM;
        window.setWindowAnimations(
          R.style.BottomSheetDialogAnimation
        );
        // use the theme's background colour for the dialog window
        TypedArray typedArray =
          obtainStyledAttributes(
            R.style.AppTheme,
            new int[] { android.R.attr.colorBackground }
          );
        // Falls back to 0 when the theme has no colorBackground. The array is recycled right after
        // reading.
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();

        window.setBackgroundDrawable(
          new ColorDrawable(color)
        );
        dialog.show();
        dialog.getWindow()
          .setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
          );
        break;
      }
      case R.id.about: {
        RatePromptListener ratePromptListener =
          new RatePromptListener(this);
        g_2.a builder = new g_2.a(this);
        AlertController.b_2 params = builder.a;
        // layout view, icon and title
        params.w = null;
        params.v = R.layout.layout_about_app;
        params.x = false;
        params.c = R.mipmap.ic_launcher;
        params.f = params.a.getText(R.string.app_name);
        // positive button
        params.i = params.a.getText(R.string.more_apps);
        // One RatePromptListener instance serves both buttons.
        params.j = ratePromptListener;
        // negative button
        params.k = params.a.getText(R.string.okay);
        params.l = ratePromptListener;
        params.o = true;
        builder.b();
        break;
      }
      case R.id.aboutDev:
        new AboutDialogFragment().a(
          f(), "Search"
        );
        break;
      case R.id.rateApp:
        final Uri uri =
          Uri.parse(
            getString(R.string.app_playstore_link)
          );
        final Intent goToMarket =
          new Intent(Intent.ACTION_VIEW, uri);
        startActivity(goToMarket);
        break;

      case R.id.shareApp: {
        g_2.a builder = new g_2.a(this);
        String title = getString(R.string.menu_share_app);
        builder.a.f = title;
        ShareAppListener shareAppListener = new ShareAppListener(this);
        AlertController.b_2 params = builder.a;
        // list items and their click listener
        params.s = params.a.getResources().getTextArray(R.array.share_operations);
        builder.a.u = shareAppListener;
        builder.b();

        break;
      }
      case R.id.qiblaDirection:
        startActivity(
          new Intent(this, CompassActivity.class)
        );

        break;

      case R.id.actionSettings:
        // Request code 324 is what a result handler in this activity must match. It must stay
        // distinct from other request codes used here.
        startActivityForResult(
          new Intent(this, SettingsActivity.class),
          324
        );

        break;
      default:
        return super.onOptionsItemSelected(item);
    }

    return true;
  }

  /**
   * Wrapping the base context lets Calligraphy apply its fonts to the views this activity
   * inflates.
   */
  @Override public void attachBaseContext(Context newBase) {
    super.attachBaseContext(
      CalligraphyContextWrapper.wrap(newBase)
    );
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Opens the database off the main thread, so code in this onCreate cannot assume db is set. A
    // SQLException is only logged and leaves db unchanged.
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... voids) {
        VerseDatabase database = VerseDatabase.instance;
        try {
          database.db =
            database.new OpenHelper(BaseActivity.this).getReadableDatabase();
          k.a.a.c.a(
            "frag db  open mDB %s",
            new Object[] { database.db.getPath() }
          );
        } catch (SQLException e) {
          k.a.a.c.a(
            "SahihBukhari DataBaseSBE-open(): dbhelp.openDataBase exception",
            new Object[0]
          );
        }
        return null;
      }
    }.execute();

  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_base, menu);
    return true;
  }
}
