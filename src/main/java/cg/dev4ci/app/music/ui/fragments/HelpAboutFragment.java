/*
 * Shows the help and about screen. Its scroll view is registered with MaterialViewPagerHelper, and
 * four tappable rows either open web pages in a browser or copy a contact address to the clipboard
 * and show a toast. After the view is created, the fragment initialises the Mobile Ads SDK, sets
 * Firebase Remote Config defaults and starts a fetch, then loads one interstitial using the flag
 * available at that moment. When the fetch succeeds, the values are activated and
 * loadInterstitialAd runs again, which only refreshes showInterstitial. The ad listener reads that
 * shared flag when the ad finishes loading to decide whether to show it.
 */
package cg.dev4ci.app.music.ui.fragments;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cg.dev4ci.app.music.R;

import com.balysv.materialripple.MaterialRippleLayout;
import com.github.florent37.materialviewpager.MaterialViewPagerHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;

public class HelpAboutFragment extends Fragment {
  /**
   * The host activity is saved in onAttach and used only as the context for the copy toast.
   */
  private Activity activity;
  /**
   * Set in onCreate; the ad code and the click handlers use it for resources and the clipboard.
   */
  private Context context;
  /**
   * Read by the ad listener when the interstitial finishes loading, and rewritten on every
   * loadInterstitialAd call.
   */
  private boolean showInterstitial = false;
  private FirebaseRemoteConfig remoteConfig;
  private InterstitialAd interstitialAd;
  private ObservableScrollView scrollView;

  /**
   * Puts the text, with surrounding whitespace trimmed, on the system clipboard as plain text.
   */
  public static void copyToClipboard(String text, Context context) {
    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    clipboard.setText(text.trim());
  }

  private void loadInterstitialAd() {
    // fetch 'notes_interstitial_help_about' parameter
    showInterstitial = remoteConfig.getBoolean("notes_interstitial_help_about");
    // One ad a screen: a second call only updates the flag that the loaded ad is shown by.
    if (interstitialAd != null) return;

    interstitialAd = new InterstitialAd(getContext());
    // Create ad request.
    AdRequest adRequest = new AdRequest.Builder().build();

    // Begin loading interstitialAd in the background
    interstitialAd.setAdUnitId(context.getResources().getString(R.string.music_interstitial_full_screen));
    interstitialAd.loadAd(adRequest);

    interstitialAd.setAdListener(new AdListener() {

      @Override
      public void onAdLoaded() {
        super.onAdLoaded();

        // Uses the flag value current when loading ends, not when it began, so a config fetch that
        // completes first decides whether the ad appears.
        if (showInterstitial) {
          interstitialAd.show();
        }

      }

      @Override
      public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);

      }
    });

  }

  /**
   * Initialize firebase remote configuration
   */
  private void initRemoteConfig() {
    remoteConfig = FirebaseRemoteConfig.getInstance();

    Resources r = getResources();

    // defaultConfig
    Map<String, Object> defaultConfig = new HashMap<>();
    // Until a fetch is activated, the flag falls back to this boolean resource.
    defaultConfig.put("notes_interstitial_help_about", r.getBoolean(R.bool.music_interstitial_full_screen));

    remoteConfig.setDefaults(defaultConfig);

    FirebaseRemoteConfigSettings configSetting = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(true).build(); // set 'true' for debug
    remoteConfig.setConfigSettings(configSetting);

    // Call fetchRemoteConfig method
    fetchRemoteConfig();
  }

  /**
   * Fetch remote configuration
   */
  private void fetchRemoteConfig() {

    // cacheExpirationSeconds, <- this is how long we want to wait before the server
    // sends back a new configuration
    long cacheExpirationSeconds = remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() ? 0 : 3600; // 1 hour in seconds

    // With developer mode on, as set in initRemoteConfig, the expiration is 0 and every call goes
    // to the server; otherwise cached values under 3600 seconds old are reused. The completion
    // listener is scoped to the activity.
    remoteConfig
        .fetch(cacheExpirationSeconds)
        .addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
          @Override
          public void onComplete(Task<Void> task) {
            if (task.isSuccessful()) {
              // Fetched values take effect only once activated, so the flag has to be read again
              // afterwards, which loadInterstitialAd does.
              remoteConfig.activateFetched();
              loadInterstitialAd();
            }
          }
        });
  }

  public static HelpAboutFragment newInstance() {
    return new HelpAboutFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_help_about_view, container, false);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof Activity) {
      this.activity = (Activity) context;

    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = getContext();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The SDK is initialised before any ad is requested below.
    MobileAds.initialize(getContext(), "ca-app-pub-0000000000000000~0000000000");

    // Firebase remote configuration
    initRemoteConfig();

    // This runs before the fetch finishes, so it sees the defaults or previously activated values;
    // the fetch callback calls it again.
    loadInterstitialAd();

    scrollView = (ObservableScrollView) view.findViewById(R.id.scrollView);
    // Lets the enclosing material view pager react to this screen's scrolling; no extra scroll
    // callback is passed.
    MaterialViewPagerHelper.registerScrollView(getActivity(), scrollView, null);

    MaterialRippleLayout materialRippleLayout2 = (MaterialRippleLayout) view.findViewById(R.id.layout_2);
    materialRippleLayout2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://code.example/project")));
      }
    });

    MaterialRippleLayout materialRippleLayout3 = (MaterialRippleLayout) view.findViewById(R.id.layout_3);
    materialRippleLayout3.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://author.example")));
      }
    });

    MaterialRippleLayout materialRippleLayout4 = (MaterialRippleLayout) view.findViewById(R.id.layout_4);
    materialRippleLayout4.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The address is copied instead of opening a mail app, and the toast confirms the copy.
        copyToClipboard("contact@team.example", context);
        Toast.makeText(activity, context.getResources().getString(R.string.copy_to_clipboard), Toast.LENGTH_LONG).show();
      }
    });

    MaterialRippleLayout materialRippleLayoutp = (MaterialRippleLayout) view.findViewById(R.id.layout_p);
    materialRippleLayoutp.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://policy.example/policy/privacy_policy_smp.html")));
      }
    });

  }
}
