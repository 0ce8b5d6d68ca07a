/*
 * Builds the options screen: each check box is tied to one boolean in AppSettings, three seek-bar
 * fragments are tied to numeric settings, and buttons open the web portal, send a support mail,
 * pick the in-app-purchase account or apply a cheat code. All wiring happens once in onCreate,
 * after the layout is set. The static helpers sendSupportMail, sendEmail and createGameArchive
 * take any BaseActivity, so the support-mail flow runs from that activity rather than from this
 * one. That flow goes from a confirm dialog to zipping the last saved game, then formatting the
 * body, and finally a chooser that lists only mail apps.
 */
package com.pridevan.lpmandroid.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Toast;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.controls.MessageBox;
import com.pridevan.lpmandroid.engine.CheatHandler;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.fragments.SeekBarLabelFragment;
import com.pridevan.lpmandroid.format.ZipUtils;
import com.pridevan.lpmandroid.models.AppSettings;
import com.pridevan.lpmandroid.models.GameData;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Stack;

import junit.framework.Assert;

/**
 * Holds no fields; every bit of state it shows is read from AppSettings and written straight back
 * there from listeners.
 */
public class OptionsActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_options);

    // Called after setContentView, since every findViewById below needs the inflated layout.
    initViews();

    CheckBox chkShowTipsOnStart = (CheckBox) findViewById(R.id.chk_show_tips_tricks);
    // Fails at once with a JUnit assertion error if the layout has no view with this id, instead
    // of a later NullPointerException; the same guard follows every lookup below.
    Assert.assertNotNull(chkShowTipsOnStart);

    // Most boxes attach the listener first and restore the stored value after. If the stored value
    // differs from the box's initial state, setChecked fires the listener, which writes the same
    // value back, so the setting ends up unchanged.
    chkShowTipsOnStart.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppSettings.setShowTipsOnStart(isChecked);
      }
    });
    chkShowTipsOnStart.setChecked(AppSettings.isShowTipsOnStart());


    CheckBox chkShowWhatsNewOnNewVersion = (CheckBox) findViewById(R.id.chk_show_whats_new);
    Assert.assertNotNull(chkShowWhatsNewOnNewVersion);
    chkShowWhatsNewOnNewVersion.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppSettings.setShowWhatsNewOnNewAppVersion(isChecked);
      }
    });
    chkShowWhatsNewOnNewVersion.setChecked(AppSettings.isShowWhatsNewOnNewAppVersion());


    CheckBox chkShowGoalkeeperAtTop = (CheckBox) findViewById(R.id.chk_show_goalkeeper_at_top);
    Assert.assertNotNull(chkShowGoalkeeperAtTop);
    chkShowGoalkeeperAtTop.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppSettings.setShowGoalkeeperAtTop(isChecked);
      }
    });
    chkShowGoalkeeperAtTop.setChecked(AppSettings.isShowGoalkeeperAtTop());


    CheckBox chkShowSaveGameButton = (CheckBox) findViewById(R.id.chk_show_save_game_button);
    Assert.assertNotNull(chkShowSaveGameButton);
    chkShowSaveGameButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppSettings.setShowSaveGameButton(isChecked);
      }
    });
    chkShowSaveGameButton.setChecked(AppSettings.isShowSaveGameButton());


    CheckBox chkShowTeamsInfoBeforeMyMatch = (CheckBox) findViewById(R.id.chk_show_teams_info_before_my_match);
    Assert.assertNotNull(chkShowTeamsInfoBeforeMyMatch);
    chkShowTeamsInfoBeforeMyMatch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppSettings.setShowTeamsInfoBeforeMyMatch(isChecked);
      }
    });
    chkShowTeamsInfoBeforeMyMatch.setChecked(AppSettings.isShowTeamsInfoBeforeMyMatch());


    CheckBox chkAddAllScoresToStats = (CheckBox) findViewById(R.id.chk_add_all_scores_to_stats);
    Assert.assertNotNull(chkAddAllScoresToStats);
    chkAddAllScoresToStats.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppSettings.setAddAllScoresToStats(isChecked);
      }
    });
    chkAddAllScoresToStats.setChecked(AppSettings.isAddAllScoresToStats());


    CheckBox chkShouldCheckTransferWindow = (CheckBox) findViewById(R.id.chk_should_check_transfer_window);
    Assert.assertNotNull(chkShouldCheckTransferWindow);
    chkShouldCheckTransferWindow.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppSettings.setShouldCheckTransferWindow(isChecked);
      }
    });
    chkShouldCheckTransferWindow.setChecked(AppSettings.shouldCheckTransferWindow());
    // The box is hidden, so the user cannot toggle it, but its stored value is still restored and
    // written back as for the others.
    chkShouldCheckTransferWindow.setVisibility(View.GONE);


    CheckBox chkCountStatsForFriendlyMatches = (CheckBox) findViewById(R.id.chk_count_stats_for_friendly_matches);
    Assert.assertNotNull(chkCountStatsForFriendlyMatches);
    chkCountStatsForFriendlyMatches.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppSettings.setCountStatsForFriendlyMatches(isChecked);
      }
    });
    chkCountStatsForFriendlyMatches.setChecked(AppSettings.isCountStatsForFriendlyMatches());


    CheckBox chkPlaySoundOnNews = (CheckBox) findViewById(R.id.chk_play_sound_on_news);
    Assert.assertNotNull(chkPlaySoundOnNews);
    chkPlaySoundOnNews.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppSettings.setPlaySoundOnNews(isChecked);
      }
    });
    chkPlaySoundOnNews.setChecked(AppSettings.isPlaySoundOnNews());


    CheckBox chkDeleteWrongDataSets = (CheckBox) findViewById(R.id.chk_delete_wrong_data_sets);
    Assert.assertNotNull(chkDeleteWrongDataSets);
    chkDeleteWrongDataSets.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppSettings.setDeleteDamagedDataSets(isChecked);
      }
    });
    chkDeleteWrongDataSets.setChecked(AppSettings.isDeleteDamagedDataSets());


    CheckBox chkMenuAutoCollapse = (CheckBox) findViewById(R.id.chk_menu_auto_collapse);
    Assert.assertNotNull(chkMenuAutoCollapse);
    chkMenuAutoCollapse.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppSettings.setMenuAutoCollapse(isChecked);
      }
    });
    chkMenuAutoCollapse.setChecked(AppSettings.isMenuAutoCollapse());


    CheckBox chkMenuAutoCollapseOnReturn = (CheckBox) findViewById(R.id.chk_menu_auto_collapse_on_return);
    Assert.assertNotNull(chkMenuAutoCollapseOnReturn);
    chkMenuAutoCollapseOnReturn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppSettings.setMenuAutoCollapseOnReturn(isChecked);
      }
    });
    chkMenuAutoCollapseOnReturn.setChecked(AppSettings.isMenuAutoCollapseOnReturn());


    CheckBox chkMenuTrackingAndStats = (CheckBox) findViewById(R.id.chk_menu_tracking_and_stats);
    Assert.assertNotNull(chkMenuTrackingAndStats);
    chkMenuTrackingAndStats.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppSettings.setTrackingActive(isChecked);
      }
    });
    chkMenuTrackingAndStats.setChecked(AppSettings.isTrackingActive());


    CheckBox chkMenuSpecialError = (CheckBox) findViewById(R.id.chk_menu_special_action_on_error);
    Assert.assertNotNull(chkMenuSpecialError);
    chkMenuSpecialError.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppSettings.setAutoLoadOrNewOnError(isChecked);
      }
    });
    chkMenuSpecialError.setChecked(AppSettings.isAutoLoadOrNewOnError());


    CheckBox chkDeleteAllPlayerStats = (CheckBox) findViewById(R.id.chk_delete_all_player_stats);
    Assert.assertNotNull(chkDeleteAllPlayerStats);
    chkDeleteAllPlayerStats.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The setter name is used as AppSettings declares it.
        AppSettings.setisDeleteAllPlayerStats(isChecked);
      }
    });
    chkDeleteAllPlayerStats.setChecked(AppSettings.isDeleteAllPlayerStats());


    CheckBox chkDeleteOldNews = (CheckBox) findViewById(R.id.chk_delete_old_news);
    Assert.assertNotNull(chkDeleteOldNews);
    chkDeleteOldNews.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppSettings.setDeleteOldNews(isChecked);
      }
    });
    chkDeleteOldNews.setChecked(AppSettings.isDeleteOldNews());


    CheckBox chkDisableScreenSaver = (CheckBox) findViewById(R.id.chk_disable_screen_saver);
    Assert.assertNotNull(chkDisableScreenSaver);
    chkDisableScreenSaver.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppSettings.setDisableScreenSaver(isChecked);
      }
    });
    chkDisableScreenSaver.setChecked(AppSettings.isDisableScreenSaver());


    CheckBox chkMoveToFreeTransfer = (CheckBox) findViewById(R.id.chk_move_to_free_transfer);
    Assert.assertNotNull(chkMoveToFreeTransfer);
    chkMoveToFreeTransfer.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppSettings.setMoveToFreeTransfer(isChecked);
      }
    });
    chkMoveToFreeTransfer.setChecked(AppSettings.isMoveToFreeTransfer());


    CheckBox chkTestModeEnabled = (CheckBox) findViewById(R.id.chk_test_mode_enabled);
    Assert.assertNotNull(chkTestModeEnabled);
    // Here the stored value is restored before the listener exists. With the reverse order,
    // opening the screen with test mode already on would fire the listener and pop up the
    // confirmation dialog.
    chkTestModeEnabled.setChecked(AppSettings.isTestModeEnabled());

    chkTestModeEnabled.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Turning test mode on needs confirmation, while turning it off is stored at once.
        if (isChecked) {
          showConfirmDialog(
              getString(R.string.confirm_test_mode),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // isChecked is true on this path, so confirming stores true.
                  AppSettings.setTestModeEnabled(isChecked);
                }
              },
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // Unchecking the box fires this same listener again with false, which takes the
                  // else branch and stores false, so the box and the setting agree.
                  buttonView.setChecked(false);
                }
              }
          );
        } else {
          AppSettings.setTestModeEnabled(isChecked);
        }
      }
    });

    CheckBox chkAutoStartSignInPlayServices = (CheckBox) findViewById(R.id.chk_auto_start_sign_in_play_services);
    Assert.assertNotNull(chkAutoStartSignInPlayServices);
    chkAutoStartSignInPlayServices.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppSettings.setAutoStartSignInPlayServices(isChecked);
      }
    });
    chkAutoStartSignInPlayServices.setChecked(AppSettings.isAutoStartSignInPlayServices());


    // Arguments run fragment id, minimum, current value, maximum, label. Match speed spans 1 to
    // 100, so it cannot be set to 0, while the two commentary bars below start at 0.
    setupSeekBarFragment(
        R.id.frag_match_speed, 1, AppSettings.getMyMatchSpeed(), 100, R.string.lbl_match_speed,
        new SeekBarLabelFragment.ValueListener() {
          @Override
          public void onValueSelected(int newValue, int prevValue) {
            AppSettings.setMyMatchSpeed(newValue);
          }
        }
    );
    setupSeekBarFragment(
        R.id.frag_match_commentary, 0, AppSettings.getMyMatchCommentary(), 100, R.string.lbl_match_commentary,
        new SeekBarLabelFragment.ValueListener() {
          @Override
          public void onValueSelected(int newValue, int prevValue) {
            AppSettings.setMyMatchCommentary(newValue);
          }
        }
    );
    // Commentary time uses a narrower 0 to 10 range than the two bars above.
    setupSeekBarFragment(
        R.id.frag_match_commentary_time, 0, AppSettings.getMyMatchCommentaryTime(), 10, R.string.lbl_match_commentary_time,
        new SeekBarLabelFragment.ValueListener() {
          @Override
          public void onValueSelected(int newValue, int prevValue) {
            AppSettings.setMyMatchCommentaryTime(newValue);
          }
        }
    );

    Button btnVisitPortal = (Button) findViewById(R.id.btn_visit_portal);
    Assert.assertNotNull(btnVisitPortal);
    btnVisitPortal.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Passing null as the second listener means declining just closes the dialog without a
        // follow-up action.
        showConfirmDialog(
            getString(R.string.confirm_go_to_www),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.game-portal.example/"));
                // The event is tracked before the null check, so it is counted even when no
                // current activity is available to open the link.
                BaseActivity.trackEvent("GoToPortal");

                // Starts the browser from whichever activity BaseActivity reports as current, and
                // only when there is one.
                if (getCurrentActivity() != null) {
                  getCurrentActivity().startActivity(i);
                }
              }
            },
            null
        );
      }
    });


    Button btnSendMail = (Button) findViewById(R.id.btn_send_mail);
    Assert.assertNotNull(btnSendMail);
    btnSendMail.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendSupportMail(OptionsActivity.this);
      }
    });


    Button btnIapAccount = (Button) findViewById(R.id.btn_iap_account);
    Assert.assertNotNull(btnIapAccount);
    btnIapAccount.setVisibility(View.VISIBLE);
    btnIapAccount.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A non-null hashed account name means an account was already chosen, so switching needs
        // confirmation; with none stored the picker opens directly.
        if (AppSettings.getUserIapHashedAccountName() != null) {
          showConfirmDialog(
              getString(R.string.msg_iap_confirm_account_change),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  selectIapAccount();
                }
              },
              null
          );
        } else {
          selectIapAccount();
        }
      }
    });


    Button btnCheatCode = (Button) findViewById(R.id.btn_cheat_code);
    Assert.assertNotNull(btnCheatCode);
    btnCheatCode.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showTextInput(getString(R.string.msg_enter_cheat_code), new MessageBox.InputListener() {
          @Override
          public void onTextEntered(String value) {
            // applyCheat returns -2 on success; any other value is used directly as a string
            // resource id for the message. For example, -2 shows msg_cheat_applied, while any
            // other return value n shows the text of resource n.
            int result = CheatHandler.applyCheat(value);
            showMessage(getString(result == -2 ? R.string.msg_cheat_applied : result));
          }
        });
      }
    });
  }


  /**
   * Static and parameterised by the caller's activity so other screens can offer the same support
   * flow. Needs a last saved game, since the mail exists to carry that game.
   */
  public static void sendSupportMail(final BaseActivity b) {
    String savedGame = AppSettings.getLastSavedGame();
    // With no saved game, nothing is archived or sent; a long warning toast is shown instead.
    if (savedGame == null) {
      ((OptionsActivity) b).showMessage(
          MessageType.WARNING,
          b.getString(R.string.msg_send_mail_no_saved_game),
          Toast.LENGTH_LONG
      );

    } else {
      b.showConfirmDialog(
          b.getString(R.string.confirm_send_mail),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // May return null when a file is missing or zipping fails; sendEmail then sends the
              // mail without an attachment.
              String attachment = createGameArchive();
              // The mail body resource is filled with the app version name first and the engine's
              // diagnostic info second.
              String mailBody = String.format(
                  b.getString(R.string.mail_problem_body),
                  SplashActivity.getVersionName(b),
                  GameEngine.getInstance().getDiagnosticInfo()
              );
              sendEmail(b, mailBody, b.getString(R.string.mail_problem_subject), attachment);
            }
          },
          null
      );
    }
  }

  /**
   * Builds a send intent with subject, body and the support address, then starts it through a
   * chooser limited to mail apps. Shows an error toast when no activity can handle it.
   */
  public static void sendEmail(BaseActivity b, String mailBody, String mailSubject, String attachmentPath) {
    Intent emailIntent = new Intent(Intent.ACTION_SEND);
    emailIntent.setType("*/*");
    // The RFC 822 MIME type asks for mail-capable handlers; setType replaces any type set before
    // it.
    emailIntent.setType("message/rfc822");
    // A null path skips the stream extra, so the mail still goes out with text only.
    if (attachmentPath != null) {
      emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(attachmentPath)));
    }
    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@game-portal.example"});
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
    emailIntent.putExtra(Intent.EXTRA_TEXT, mailBody);
    try {
      // The same support address used for EXTRA_EMAIL is passed to the chooser as the mailto
      // target it queries with.
      b.startActivity(createEmailChooser(
          b,
          emailIntent,
          b.getString(R.string.title_select_email_app),
          "support@game-portal.example"
      ));
    } catch (ActivityNotFoundException ex) {
      // Reached when startActivity throws ActivityNotFoundException, meaning no app on the device
      // can take the intent.
      b.showMessage(
          MessageType.ERROR,
          b.getString(R.string.msg_no_email_programs),
          Toast.LENGTH_SHORT
      );
    }
  }

  // Packs the last saved game's database and index into one attachment file; returns its path or null.
  static String createGameArchive() {
    String result = null;
    String savedGame = AppSettings.getLastSavedGame();

    // With no saved game the method returns null without touching any files.
    if (savedGame != null) {
      String dbSourceFilePath = GameData.getDbSourceFilePath(GameData.Kind.SavedGame, savedGame);
      String dbIndexSourceFilePath = GameData.getDbIndexSourceFilePath(GameData.Kind.SavedGame, savedGame);

      File dbSourceFile = new File(dbSourceFilePath);
      File dbIndexSourceFile = new File(dbIndexSourceFilePath);

      // Both the database and its index are required; if either is missing, nothing is zipped and
      // null is returned.
      if (dbSourceFile.exists() && dbIndexSourceFile.exists()) {
        // The archive always goes to the same fixed file name at the root of external storage, so
        // every call targets one path.
        result = Environment.getExternalStorageDirectory().toString() + File.separator + "lm_mail_attachment.lmsgc";
        try {
          ZipUtils.zipFiles(new String[]{dbSourceFilePath, dbIndexSourceFilePath}, result);
        } catch (IOException e) {
          String.format("Unable to create an archived game state: '%1$s'", result);
          // Resetting to null keeps callers from attaching a path whose archive was not written.
          result = null;
        }
      } else {
        String.format(
            "One of the files does not exist: '%1$s' or '%2$s",
            dbSourceFilePath,
            dbIndexSourceFilePath
        );
      }
    }

    return result;
  }


  /**
   * Configures one SeekBarLabelFragment found by id in the layout. The range is set before the
   * value, then the listener and label text; updateLabel runs last so the shown label reflects the
   * text and value just set.
   */
  private void setupSeekBarFragment(int fragmentResId, int min, int value, int max, int labelResId, SeekBarLabelFragment.ValueListener valueListener) {
    SeekBarLabelFragment seekBarFrag = (SeekBarLabelFragment) getFragmentManager().findFragmentById(fragmentResId);
    // Like the view lookups, a fragment id missing from the layout fails here at once.
    Assert.assertNotNull(seekBarFrag);

    seekBarFrag.setRange(min, max);
    seekBarFrag.setValue(value);
    // The listener and label are assigned as public fields of the fragment, not through setters.
    seekBarFrag.valueListener = valueListener;
    seekBarFrag.label = getString(labelResId);
    seekBarFrag.updateLabel();
  }


  // Offers only apps that handle mailto links, each preset with the given send intent.
  private static Intent createEmailChooser(BaseActivity b, Intent baseIntent, CharSequence chooserTitle, String email) {
    // A Stack is used only as a List here; remove(0) below takes items from the front.
    List<Intent> intentList = new Stack<Intent>();

    // Asks which activities accept a mailto link to the given address. Only mail apps match such a
    // link, while ACTION_SEND alone would also match sharing apps.
    Intent selectorIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
    List<ResolveInfo> resolveInfos = b.getPackageManager().queryIntentActivities(selectorIntent, 0);

    for (ResolveInfo resolveInfo : resolveInfos) {
      Intent intent = new Intent(baseIntent);
      // Each copy of the send intent is pinned to one mail app's package, so the chooser offers
      // that app with the full subject, body and attachment.
      intent.setPackage(resolveInfo.activityInfo.packageName);
      intentList.add(intent);
    }

    Intent chooserIntent;
    if (!intentList.isEmpty()) {
      // The first pinned intent becomes the chooser's main target and the rest go in as initial
      // intents. For example, three mail apps give one target plus two extras, so all three
      // appear.
      chooserIntent = Intent.createChooser(intentList.remove(0), chooserTitle);
      chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[intentList.size()]));
    } else {
      // With no app matching mailto, the chooser falls back to the unrestricted send intent; if
      // that also has no handler, the caller catches ActivityNotFoundException.
      chooserIntent = Intent.createChooser(baseIntent, chooserTitle);
    }

    return chooserIntent;
  }

}
