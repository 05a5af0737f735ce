/*
 * Writes settings to a connected device through the shared session held in
 * BluetoothConnectActivity.deviceSession. Subclasses use abstract hooks such as programParameters,
 * programPhoneNumber or writeClock to choose which session parameters are enabled. The start
 * methods then check that something is enabled and launch a ProgrammingThread. That thread pauses
 * the bound connection assistant service, shows a progress dialog and applies the enabled
 * parameters, retrying recoverable errors. It then resumes the assistant and reports the result.
 * The UI thread and the worker share errorPending, programmingIncomplete and the session, and
 * several start methods do nothing in demo mode.
 */
package com.renterio.konfiguratorRejestratory;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renterio.nfcreader.CodecUtils;
import com.renterio.nfcreader.Parameter;
import com.renterio.nfcreader.ProtocolException;
import com.renterio.konfigurator.AsystentPolaczenia;
import com.renterio.konfigurator.ProgressCallback;
import com.renterio.konfigurator.StartStoppable;
import com.renterio.konfigurator.ValueSource;
import com.renterio.konfigurator.ViewUtils;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Abstract base activity: it routes start-up by mode, restores saved passwords and runs writes on
 * ProgrammingThread, while subclasses supply the screens and parameter set-up through the abstract
 * hooks.
 */
public abstract class ProgrammingActivity extends FragmentActivity implements DialogInterface.OnDismissListener, View.OnLongClickListener, StartStoppable {
   public static final String INSTALL_MODE = "INSTALL";
   /**
    * These match the values getProgramMode returns: 3 makes ProgrammingThread.run use the Alt
    * apply methods, and 2 the plain ones.
    */
   protected final int advancedMode = 3;
   protected final int basicMode = 2;
   /**
    * Each ProgrammingThread starts with defaultUserId as its user code; setServiceMode and
    * setInstallKey replace it with the service or install code.
    */
   protected final String defaultUserId = "USER-000";
   protected final String serviceUserId = "SERWIS-1";
   protected String mode;
   protected String deviceInfo;
   protected SharedPreferences preferences = null;
   protected String deviceType = "";
   protected boolean resztaExpanded = true;
   /**
    * The worker thread sets this when it shows a retryable error dialog, and onDismiss clears it
    * on the UI thread. It is volatile so the worker's polling loop sees the UI thread's write.
    */
   private volatile boolean errorPending = false;
   protected DecimalFormat decimalFormat;
   /**
    * Only initDecimalFormat sets this, and toLocalDecimal relies on it, so initDecimalFormat must
    * run first.
    */
   protected char decimalSeparator;
   protected final String specialChars = "%^$&#*@(!)";
   protected String extraData = "";
   protected boolean versionWv10 = false;
   protected boolean versionZ0Vmax = false;
   /**
    * Each ProgrammingThread.run resets this at its start. It is set when the phone number
    * parameter was enabled before the write but not after it, and it chooses the final result
    * message.
    */
   protected boolean programmingIncomplete = false;
   protected AsystentPolaczenia connectionAssistant;
   /**
    * This is true from onServiceConnected until onServiceDisconnected or onDestroy, and it gates
    * pausing, resuming and unbinding the connection assistant.
    */
   protected boolean serviceBound = false;
   /**
    * onCreateContextMenu stores the id of the view that opened the menu, so that
    * onContextItemSelected knows which view to clear.
    */
   protected int contextViewId = 0;
   protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
      public void onReceive(Context context, Intent intent) {
         // Only device date-and-time messages are acted on: the value goes to the subclass through
         // setDeviceTime and is also kept in receivedData.
         if(intent.getStringExtra("typinformacji").equals("dataiczasurzadzenia")) {
            String value = intent.getStringExtra("wartosc");
            ProgrammingActivity.this.setDeviceTime(value);
            ProgrammingActivity.this.receivedData = value;
         } else if(intent.getStringExtra("typinformacji").equals("statusasystenta")) {
            // Assistant status messages are ignored here.
         }
      }
   };
   /**
    * When this is false, startDeviceProgramming, startPhoneProgramming and setApnAndProgram
    * prepare parameters without launching the thread, while programujZegar and saveInstallKey
    * start it regardless.
    */
   protected boolean autoStart = true;
   protected String receivedData = "";
   protected GpsLocationService exitListener;
   protected ServiceConnection serviceConnection = new ServiceConnection() {
      public void onServiceConnected(ComponentName className, IBinder service) {
         com.renterio.konfigurator.AsystentPolaczenia.AsystentBinder binder = (com.renterio.konfigurator.AsystentPolaczenia.AsystentBinder)service;
         ProgrammingActivity.this.connectionAssistant = binder.getService();
         ProgrammingActivity.this.serviceBound = true;
      }

      public void onServiceDisconnected(ComponentName className) {
         ProgrammingActivity.this.serviceBound = false;
      }
   };
   byte defaultDelay = 10;
   /**
    * This value is passed to restoreAddress when a run that had the address parameter enabled
    * ends.
    */
   protected int errorCode = 0;
   Vibrator vibrator;
   /**
    * Entries are keyed by the image resource id as text; onCreate sizes the cache in kilobytes.
    */
   private android.support.v4.util.LruCache<String, Bitmap> bitmapCache;

   /**
    * The symbols come from the default locale, so decimalSeparator becomes ',' or '.' depending on
    * the device's locale.
    */
   protected void initDecimalFormat() {
      this.decimalFormat = new DecimalFormat();
      this.decimalFormat.setDecimalFormatSymbols(new DecimalFormatSymbols());
      this.decimalSeparator = this.decimalFormat.getDecimalFormatSymbols().getDecimalSeparator();
   }

   protected boolean parametersValid;

   public void start() {
   }

   public void stop() {
   }

   protected String[] getOptions() {
      return null;
   }

   protected int getProgramMode() {
      // A missing DP_VERSION reads as 0.0, so device types gated by version fall back to basic
      // mode 2.
      float programmableVersion = this.getIntent().getFloatExtra("DP_VERSION", 0.0F);
      String name = this.getIntent().getStringExtra("TYP_URZ");
      // Each gated type returns mode 3 only from its version threshold upward; for the first type,
      // a version of 2.10 is below 2.28 and falls through to return 2. Types listed without a
      // version test return 3, and any other type returns 2.
      if(name.equals("MacR6-W")) {
         if(programmableVersion >= 2.28F) {
            return 3;
         }
      } else if(name.equals("MacR6-PT")) {
         return 3;
      } else if(name.equals("MacR6-SMS")) {
         if(programmableVersion >= 2.06F) {
            return 3;
         }
      } else if(name.equals("MacR6")) {
         if(programmableVersion >= 1.27F) {
            return 3;
         }
      } else if(name.equals("MacR6LF") || name.equals("MacR6-Z0") || name.equals("MacR6-GNF") || name.equals("MacR6-SMART") || name.equals("MacR6-P") || name.equals("MacR6-Z0-P")) {
         return 3;
      }

      return 2;
   }

   protected abstract void programParameters() throws ProtocolException;

   /**
    * In demo mode this does nothing. Otherwise the subclass enables the parameters to send, and
    * the thread starts only if at least one is enabled and autoStart is set; with none enabled, a
    * no-parameters message is shown instead.
    */
   protected void startDeviceProgramming() throws ProtocolException {
      if(!this.mode.equals("demo")) {
         this.programParameters();
         if(BluetoothConnectActivity.deviceSession.countEnabled() != 0) {
            if(this.autoStart) {
               (new ProgrammingActivity.ProgrammingThread()).start();
            }
         } else {
            DialogHelper.showMessageNoButtons(this.getString(R.string.brak_parametrow), this);
         }
      }

   }

   protected void startPhoneProgramming() throws ProtocolException {
      this.programPhoneNumber();
      // The emptiness check reads the preference named by getPhoneNumberKey, so a subclass that
      // overrides the key changes what counts as a missing number.
      if(!this.preferences.getString(this.getPhoneNumberKey(), "").equals("")) {
         if(this.autoStart) {
            (new ProgrammingActivity.ProgrammingThread()).start();
         }
      } else {
         DialogHelper.showMessageNoButtons(this.getString(R.string.brak_numeru_telefonu), this);
      }

   }

   protected abstract void programPhoneNumber() throws ProtocolException;

   /** The preference holding the number that programPhoneNumber sends */
   protected String getPhoneNumberKey() {
      return "numtelmacr6";
   }

   protected void hideWelcomeScreen() {
      // Disables every parameter in the shared session, so later calls enable only what the next
      // write needs.
      BluetoothConnectActivity.deviceSession.setAllEnabled(false);
   }

   protected void showInstallKeyScreen() {
      this.hideWelcomeScreen();
      // After the clear, only the install key parameter stays enabled, so a following thread
      // writes just that one.
      BluetoothConnectActivity.deviceSession.setParamEnabled("Install Key", true);
   }

   public void enterInstallKey() {
      // In demo mode hasInstallKey is always true, so the dialog opens without a device. The
      // previously used keys are passed as stored, joined by semicolons.
      if(this.hasInstallKey("Install Key")) {
         String usedKeys = this.preferences.getString("uzywaneklucze", "");
         DialogHelper.showInstallKeyDialog(this.getString(R.string.enter_install_key), this, this, usedKeys);
      } else {
         DialogHelper.showMessageNoButtons(this.getResources().getString(R.string.install_key_notavailable), this);
      }

   }

   public void cacheBitmap(String key, Bitmap bitmap) {
      // The first bitmap stored under a key is kept, and later calls with the same key are
      // ignored.
      if(this.getCachedBitmap(key) == null) {
         this.bitmapCache.put(key, bitmap);
      }

   }

   public void loadImageInto(int imageResId, ImageView to) {
      // The cache key is the resource id as text, the same key ImageLoadTask stores under, so a
      // repeated request for the same icon is served without decoding.
      Bitmap image = this.getCachedBitmap(String.valueOf(imageResId));
      if(image != null) {
         to.setImageBitmap(image);
      } else {
         (new ProgrammingActivity.ImageLoadTask(to)).execute(new Integer[]{Integer.valueOf(imageResId)});
      }

   }

   protected void saveInstallKey(final String alias, String key) {
      String oldKeys = this.preferences.getString("uzywaneklucze", "");
      String keys = oldKeys;
      // contains is a substring test over the whole joined string, so a key that appears inside an
      // earlier key is treated as already saved.
      if(!oldKeys.contains(key)) {
         // A stored value of two characters or fewer is replaced rather than extended. With 'AB12'
         // stored and key 'CD34', the result is 'AB12;CD34'.
         if(oldKeys.length() > 2) {
            keys = oldKeys + ";" + key;
         } else {
            keys = key;
         }

         SharedPreferences.Editor editor = this.preferences.edit();
         editor.putString("uzywaneklucze", keys);
         editor.commit();
      }

      if(!this.mode.equals("demo")) {
         try {
            // The install key parameter's value source returns the alias, so the write sends the
            // alias rather than the key text.
            BluetoothConnectActivity.deviceSession.updateParamCallback("Install Key", -1, new ValueSource() {
               public Object getValue() {
                  return alias;
               }
            });
            this.showInstallKeyScreen();
            if(BluetoothConnectActivity.deviceSession.countEnabled() != 0) {
               // The thread is put in install mode with extraData, and run encodes that value with
               // the device key on each attempt.
               ProgrammingActivity.ProgrammingThread thread = new ProgrammingActivity.ProgrammingThread();
               thread.setInstallKey(this.extraData);
               thread.start();
            } else {
               DialogHelper.showMessageNoButtons(this.getString(R.string.brak_parametrow), this);
            }
         } catch (ProtocolException ex) {
            // A protocol failure while preparing is only logged: no thread starts and no message
            // is shown.
            ex.printStackTrace();
         }
      }

   }

   /**
    * Public entry point that turns a protocol failure during preparation into an error dialog
    * instead of a thrown exception.
    */
   public void start2() {
      try {
         this.startDeviceProgramming();
      } catch (ProtocolException ex) {
         DialogHelper.showErrorDialog(ex, this, 0);
      }

   }

   protected abstract void showError(String message);

   protected abstract void showMessage(String message);

   protected abstract void showResults();

   protected abstract String getProgramData();

   protected void setTitleFromIntent() {
      this.setTitle(this.getIntent().getStringExtra("com.example.konfigurator.NAGLOWEK"));
   }

   protected void setIconForView(int viewId, int iconResId) {
      // The resource id is also stored as the view's tag so it can be read back from the view
      // later; views of other types are left unchanged.
      if(this.findViewById(viewId) instanceof ImageView) {
         this.loadImageInto(iconResId, (ImageView)this.findViewById(viewId));
         ((ImageView)this.findViewById(viewId)).setTag(Integer.valueOf(iconResId));
      } else if(this.findViewById(viewId) instanceof ImageButton) {
         ((ImageButton)this.findViewById(viewId)).setImageResource(iconResId);
         ((ImageButton)this.findViewById(viewId)).setTag(Integer.valueOf(iconResId));
      }

   }

   protected abstract void saveApnSettings(String apn) throws ProtocolException;

   protected void setPassword(String password) {
      ((EditText)this.findViewById(R.id.etxtHaslo)).setText(password);
   }

   protected abstract void displayStatus(String status);

   protected abstract void setFlag(byte index, boolean value);

   protected abstract void setVersion(float version) throws ProtocolException;

   protected abstract void setOption(byte index, boolean value) throws ProtocolException;

   protected abstract void writeSetting(byte value) throws ProtocolException;

   /**
    * Swaps every dot for the locale separator: with ',' as separator, '3.5' becomes '3,5'. It
    * gives the intended result only after initDecimalFormat has run.
    */
   protected String toLocalDecimal(String text) {
      return text.replace('.', this.decimalSeparator);
   }

   /**
    * Turns comma input back into dot form, so '3,5' becomes '3.5'; every comma is replaced, not
    * just the last.
    */
   protected String toStandardDecimal(String text) {
      return text.replace(',', '.');
   }

   public Bitmap getCachedBitmap(String key) {
      return (Bitmap)this.bitmapCache.get(key);
   }

   /**
    * A lookup failure is logged and counts as the parameter being absent; only a found parameter
    * returns true outside demo mode.
    */
   protected boolean hasInstallKey(String key) {
      if(this.mode.equals("demo")) {
         return true;
      } else {
         Parameter parameter = null;

         try {
            parameter = BluetoothConnectActivity.deviceSession.findParameter(key);
         } catch (ProtocolException ex) {
            ex.printStackTrace();
         }

         return parameter != null;
      }
   }

   protected abstract void initViews();

   protected void setApnAndProgram(String apn) throws ProtocolException {
      this.saveApnSettings(apn);
      // Only the saved service APN preference decides whether to start; when it is empty, the
      // phone-number message is shown.
      if(!this.preferences.getString("apnserwisowymacr6", "").equals("")) {
         if(this.autoStart) {
            (new ProgrammingActivity.ProgrammingThread()).start();
         }
      } else {
         DialogHelper.showMessageNoButtons(this.getString(R.string.brak_numeru_telefonu), this);
      }

   }

   protected abstract void hideProgress();

   protected abstract void setDeviceTime(String time);

   protected abstract void finishProgress();

   protected abstract void onProgrammingDone();

   public void onBackPressed() {
      // Back navigation goes through the same exit path as the exit button, so a result is set and
      // location updates stop.
      this.wyjdzZProgramu((View)null);
   }

   public boolean onContextItemSelected(MenuItem item) {
      switch(item.getItemId()) {
      // Item ids are the indexes assigned in onCreateContextMenu: 0 clears the view that opened
      // the menu and 1 clears the device. Other ids do nothing but still report the item as
      // handled.
      case 0:
         ViewUtils.clearView(this.contextViewId, this);
         break;
      case 1:
         this.clearDevice();
         break;
      default:
         break;
      }

      return true;
   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.vibrator = (Vibrator)this.getApplicationContext().getSystemService("vibrator");
      // The cache budget is one eighth of the heap limit in kilobytes: a 64 MB limit gives 65536 /
      // 8 = 8192 KB. sizeOf also reports kilobytes, so the units match.
      int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024L);
      int cacheSize = maxMemory / 8;
      this.bitmapCache = new android.support.v4.util.LruCache<String, Bitmap>(cacheSize) {
         protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight() / 1024;
         }
      };
      // Without a MODE extra the activity exits at once.
      if(this.getIntent().getStringExtra("MODE") != null) {
         this.mode = this.getIntent().getStringExtra("MODE");
         this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
         this.deviceType = this.getIntent().getStringExtra("TYP_URZ");
         this.extraData = this.getIntent().getStringExtra("");
         this.versionWv10 = this.getIntent().getBooleanExtra("VERSION_WV10", false);
         this.versionZ0Vmax = this.getIntent().getBooleanExtra("VERSION_Z0VMAX", false);
         // Demo mode runs set-up, view creation, demo data, decimal format and title in that
         // order, then returns before any standard-mode code.
         if(this.mode.equals("demo")) {
            this.setupDemo();
            this.initViews();
            this.initDemo();
            this.initDecimalFormat();
            this.setTitleFromIntent();
            this.showDemoScreen();
            return;
         }

         // Any mode other than demo or standard returns here with the activity still open.
         // Standard mode with a device type reaches startSetupMode, and a null device type exits.
         if(!this.mode.equals("standard")) {
            return;
         }

         if(this.deviceType != null) {
            this.startSetupMode();
            return;
         }
      }

      this.wyjdzZProgramu((View)null);
   }

   protected abstract void startSetupMode();

   protected abstract void setupDemo();

   protected abstract void initDemo();

   protected abstract void showDemoScreen();

   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      menu.setHeaderTitle(R.string.wyczysc_tytul);
      String[] options = this.getResources().getStringArray(R.array.wyczysc_opcje);

      for(int i = 0; i < options.length; ++i) {
         // Each option's id and order equal its array index, which is what onContextItemSelected
         // switches on.
         menu.add(0, i, i, options[i]);
      }

      this.contextViewId = v.getId();
   }

   public boolean onCreateOptionsMenu(Menu menu) {
      this.getMenuInflater().inflate(R.menu.programowanie, menu);
      return true;
   }

   protected void onDestroy() {
      super.onDestroy();
      // Unbinds only while bound and then clears the flag, so a still-running thread's finally
      // block no longer resumes the assistant.
      if(this.serviceBound) {
         this.unbindService(this.serviceConnection);
         this.serviceBound = false;
      }

      // In any mode other than demo, the receiver is unregistered here without a check, so it must
      // have been registered earlier in that mode.
      if(this.mode != null && !this.mode.equals("demo")) {
         this.unregisterReceiver(this.broadcastReceiver);
      }

   }

   public void onDismiss(DialogInterface dialog) {
      // Clearing errorPending releases the worker thread, which waits on this flag before retrying
      // after a recoverable error.
      if(this.errorPending) {
         this.errorPending = false;
      }

   }

   public void onLowMemory() {
      super.onLowMemory();
      System.gc();
   }

   public boolean onOptionsItemSelected(MenuItem item) {
      switch(item.getItemId()) {
      case R.id.iUstawienia:
         this.openSettingsScreen();
         return true;
      default:
         return false;
      }
   }

   protected void onResume() {
      super.onResume();
      // Picks the saved password preference by device type and falls back to the default password
      // string. Several types share one key, and a null or unlisted type leaves the field
      // unchanged.
      if(this.deviceType != null && this.deviceType.equals("MacR4")) {
         this.setPassword(this.preferences.getString("haslo", this.getString(R.string.domyslneHaslo)));
      } else if(this.deviceType != null && this.deviceType.equals("MacR6-SMS")) {
         this.setPassword(this.preferences.getString("haslomacr6sms", this.getString(R.string.domyslneHaslo)));
      } else if(this.deviceType != null && (this.deviceType.equals("MacR6") || this.deviceType.equals("MacR6-PT") || this.deviceType.equals("MacR6-P") || this.deviceType.equals("MacR6-Z0-P"))) {
         this.setPassword(this.preferences.getString("haslomacr6", this.getString(R.string.domyslneHaslo)));
      } else if(this.deviceType != null && this.deviceType.equals("MacR6-W")) {
         this.setPassword(this.preferences.getString("haslomacr6", this.getString(R.string.domyslneHaslo)));
      } else if(this.deviceType != null && this.deviceType.equals("MacR6LF")) {
         this.setPassword(this.preferences.getString("haslomacr6lf", this.getString(R.string.domyslneHaslo)));
      } else if(this.deviceType != null && this.deviceType.equals("MacR6-Z0")) {
         this.setPassword(this.preferences.getString("hasloMacR6EON", this.getString(R.string.domyslneHaslo)));
      } else if(this.deviceType != null && this.deviceType.equals("MacR6-GNF")) {
         this.setPassword(this.preferences.getString("hasloMacR6GNF", this.getString(R.string.domyslneHaslo)));
      } else if(this.deviceType != null && this.deviceType.equals("MacR6-SMART")) {
         this.setPassword(this.preferences.getString("haslomacr6smart", this.getString(R.string.domyslneHaslo)));
      }

   }

   protected void onStart() {
      super.onStart();
   }

   protected void onStop() {
      super.onStop();
   }

   protected abstract void clearDevice();

   protected abstract void refreshScreen();

   protected abstract void programWithParams(byte index, String first, String second, String third, String fourth);

   protected abstract void readAll();

   protected abstract void resetScreen();

   protected abstract void loadData();

   protected abstract void setupListeners();

   public void programujZegar(View view) throws ProtocolException {
      // Unlike startDeviceProgramming, this starts the thread without checking autoStart.
      if(!this.mode.equals("demo")) {
         this.writeClock();
         if(BluetoothConnectActivity.deviceSession.countEnabled() != 0) {
            (new ProgrammingActivity.ProgrammingThread()).start();
         } else {
            DialogHelper.showMessageNoButtons(this.getString(R.string.brak_parametrow), this);
         }
      }

   }

   protected abstract void writeClock() throws ProtocolException;

   public void zwinRozwReszteParam(View view) {
      View resztaParam = this.findViewById(R.id.tabLayResztaParam);
      if(this.resztaExpanded) {
         // 8 and 0 are View.GONE and View.VISIBLE. The button arrow points down when the section
         // is hidden and up when it is shown, and because resztaExpanded starts true, the first
         // click hides the section.
         resztaParam.setVisibility(8);
         ((Button)view).setText(this.getString(R.string.reszta_param) + "       \u25bc");
      } else {
         resztaParam.setVisibility(0);
         ((Button)view).setText(this.getString(R.string.reszta_param) + "       \u25b2");
      }

      this.resztaExpanded = !this.resztaExpanded;
   }

   protected abstract void zwinRozwReszteParamImg(View view);

   public void uruchomUstawienia(View view) {
      this.openSettingsScreen();
   }

   protected abstract void openSettingsScreen();

   protected abstract void programuj(View view);

   public void wyjdzZProgramu(View view) {
      Intent intent = new Intent();
      // Result code 1 is set with an intent that carries FLAG_ACTIVITY_CLEAR_TOP (67108864) and an
      // exit marker extra.
      this.setResult(1, intent);
      intent.setFlags(67108864).putExtra("WYJDZ", true);
      this.finish();
      // Location updates are stopped after finish is requested, so the listener does not keep
      // running once the screen closes.
      if(this.exitListener != null) {
         this.exitListener.stopLocationUpdates();
      }

      System.gc();
   }

   /**
    * Decodes an icon off the UI thread and hands it back to the view that asked for it.
    */
   class ImageLoadTask extends AsyncTask {
      /**
       * A weak reference, so a pending decode does not keep the view, and through it the activity,
       * alive.
       */
      private final WeakReference<ImageView> imageViewRef;
      private int imageId = 0;

      public ImageLoadTask(ImageView imageView) {
         this.imageViewRef = new WeakReference<>(imageView);
      }

      protected Bitmap loadImage(Integer... args) {
         this.imageId = args[0].intValue();
         // Runs on the background thread: it decodes the resource sampled toward a 100 by 100
         // target and caches it under the id string before returning it.
         Bitmap image = ViewUtils.decodeSampledBitmap(ProgrammingActivity.this.getResources(), this.imageId, 100, 100);
         ProgrammingActivity.this.cacheBitmap(String.valueOf(args[0]), image);
         return image;
      }

      protected void showImage(Bitmap bitmap) {
         // Runs on the UI thread; if the view has been collected or decoding returned null,
         // nothing is set.
         if(this.imageViewRef != null && bitmap != null) {
            ImageView imageView = (ImageView)this.imageViewRef.get();
            if(imageView != null) {
               imageView.setImageBitmap(bitmap);
            }
         }

      }

      protected Object doInBackground(Object[] args) {
         return this.loadImage((Integer[])args);
      }

      protected void onPostExecute(Object bitmap) {
         this.showImage((Bitmap)bitmap);
      }
   }

   /**
    * Performs one programming session. The constructor runs on the creating thread, where it
    * pauses the assistant and shows the dialog; start then runs the write loop on this thread.
    */
   protected class ProgrammingThread extends Thread implements DialogInterface.OnClickListener, ProgressCallback {
      /**
       * The dialog's cancel button sets this on the UI thread and run reads it on this thread,
       * hence volatile.
       */
      protected volatile boolean cancelled = false;
      /**
       * The number of enabled parameters when the thread is created, used as the progress bar
       * maximum.
       */
      protected int totalSteps = 0;
      protected boolean dialogShown = false;
      protected boolean silent = false;
      /**
       * The user code and session data are passed to every apply call. They default to
       * defaultUserId and getProgramData, and the setters below replace them before start.
       */
      protected String userCode;
      protected String sessionData;
      protected boolean hasInstallKey;
      protected String installKey;
      protected ProgressDialog progressDialog;

      public ProgrammingThread() {
         this.userCode = ProgrammingActivity.this.defaultUserId;
         this.sessionData = "";
         this.hasInstallKey = false;
         this.installKey = "";
         this.sessionData = ProgrammingActivity.this.getProgramData();
         // Pausing happens in the constructor, so the assistant stays paused from creation until
         // run's finally block resumes it.
         if(ProgrammingActivity.this.serviceBound) {
            ProgrammingActivity.this.connectionAssistant.pause();
         }

         // Wait up to about a second for the connection assistant to become idle.
         int attempt = 0;
         try {
            // The single | evaluates both status calls on every pass. The loop continues while the
            // assistant is active or not yet paused, and gives up after ten 100 ms sleeps whatever
            // its state.
            for(; ProgrammingActivity.this.connectionAssistant.isActive() | !ProgrammingActivity.this.connectionAssistant.isPaused() && attempt < 10; ++attempt) {
               Thread.sleep(100L);
            }
         } catch (InterruptedException ex) {
            ex.printStackTrace();
         }

         this.totalSteps = BluetoothConnectActivity.deviceSession.countEnabled();
         this.progressDialog = new ProgressDialog(ProgrammingActivity.this);
         // -2 is DialogInterface.BUTTON_NEGATIVE, which this thread's onClick handles by setting
         // cancelled. Style 1 is the horizontal bar, and setCancelable(false) stops back presses
         // and outside touches from closing the dialog.
         this.progressDialog.setButton(-2, ProgrammingActivity.this.getString(R.string.przerwij), this);
         this.progressDialog.setMessage(ProgrammingActivity.this.getString(R.string.okno_czekaj_programowanie));
         this.progressDialog.setCancelable(false);
         this.progressDialog.setProgressStyle(1);
         this.progressDialog.setProgress(0);
         this.progressDialog.setMax(this.totalSteps);
         // The dialog is shown from the constructor, and dialogShown stops run's later showDialog
         // call from showing it again.
         this.showDialog();
      }

      private void dismissDialog() {
         ProgrammingActivity.this.runOnUiThread(new Runnable() {
            public void run() {
               ProgrammingThread.this.progressDialog.cancel();
            }
         });
         // The flag changes at once on the calling thread, while the cancel itself is posted to
         // the UI thread.
         this.dialogShown = false;
      }

      private void showDialog() {
         if(!this.dialogShown) {
            ProgrammingActivity.this.runOnUiThread(new Runnable() {
               public void run() {
                  ProgrammingThread.this.progressDialog.show();
               }
            });
            this.dialogShown = true;
         }

      }

      private void updateProgress(final int value) {
         ProgrammingActivity.this.runOnUiThread(new Runnable() {
            public void run() {
               ProgrammingThread.this.progressDialog.setProgress(value);
            }
         });
      }

      /**
       * Progress callback for the session's apply calls, which receive this thread as their first
       * argument; values are steps out of totalSteps.
       */
      public void onProgress(int step) {
         this.updateProgress(step);
      }

      /**
       * Service mode sends the password as session data in place of the program data.
       */
      public void setServiceMode(String password) {
         this.userCode = "SERWIS-1";
         this.sessionData = password;
      }

      public void setSilent(boolean value) {
         this.silent = value;
      }

      /**
       * Install mode keeps the raw key, and run replaces sessionData with its encoded form before
       * each attempt.
       */
      public void setInstallKey(String key) {
         this.userCode = "INSTALL";
         this.installKey = key;
         this.hasInstallKey = true;
      }

      public boolean isCancelled() {
         return this.cancelled;
      }

      public void onClick(DialogInterface dialog, int button) {
         this.cancelled = true;
      }

      public void run() {
         boolean repeat = true;
         boolean gmProgrammed = false;
         boolean gmEnabled = false;

         try {
            ProgrammingActivity.this.programmingIncomplete = false;

            while(!this.cancelled && repeat) {
               // Blocks the next attempt until the user dismisses the previous error dialog, since
               // onDismiss is what clears errorPending.
               while(ProgrammingActivity.this.errorPending) {
                  Thread.sleep(100L);
               }

               try {
                  this.showDialog();
                  if(this.hasInstallKey) {
                     // The encoding uses the key read from the current connection and is redone on
                     // every attempt.
                     this.sessionData = CodecUtils.encode(DialogHelper.gm2Connection.getDeviceKey(), this.installKey);
                  }

                  // Both flags are captured before the apply call: gmEnabled decides whether the
                  // address is restored in finally, and gmProgrammed whether a missing phone
                  // number afterwards marks the run incomplete.
                  if(BluetoothConnectActivity.deviceSession.isParamEnabled("GM Address")) {
                     gmEnabled = true;
                  }

                  if(BluetoothConnectActivity.deviceSession.isParamEnabled("Tel Num")) {
                     gmProgrammed = true;
                  }

                  // Advanced mode uses the Alt apply methods. With both service menu and phone
                  // number enabled, the retry variant is called with those two names; otherwise
                  // the range-filter variant is used, and basic mode below follows the same split.
                  if(ProgrammingActivity.this.getProgramMode() == 3) {
                     if(BluetoothConnectActivity.deviceSession.isParamEnabled("Serv Menu")) {
                        if(BluetoothConnectActivity.deviceSession.isParamEnabled("Tel Num")) {
                           System.out.println("DIAG GM3 SRV");
                           BluetoothConnectActivity.deviceSession.applyWithRetryAlt(this, this.userCode, this.sessionData, "Serv Menu", "Tel Num");
                        } else {
                           System.out.println("NOODIAG GM3 SRV");
                           BluetoothConnectActivity.deviceSession.applyRangeFilterAlt(this, this.userCode, this.sessionData);
                        }
                     } else {
                        BluetoothConnectActivity.deviceSession.applyRangeFilterAlt(this, this.userCode, this.sessionData);
                     }
                  } else if(BluetoothConnectActivity.deviceSession.isParamEnabled("Serv Menu")) {
                     if(BluetoothConnectActivity.deviceSession.isParamEnabled("Tel Num")) {
                        BluetoothConnectActivity.deviceSession.applyWithRetry(this, this.userCode, this.sessionData, "Serv Menu", "Tel Num");
                     } else {
                        BluetoothConnectActivity.deviceSession.applyRangeFilter(this, this.userCode, this.sessionData);
                     }
                  } else {
                     BluetoothConnectActivity.deviceSession.applyRangeFilter(this, this.userCode, this.sessionData);
                  }

                  // If the phone number parameter was enabled before the apply call and is
                  // disabled after it, the run is reported as incomplete.
                  if(gmProgrammed && !BluetoothConnectActivity.deviceSession.isParamEnabled("Tel Num")) {
                     ProgrammingActivity.this.programmingIncomplete = true;
                  }

                  // Restarts the connection assistant on the shared connection if it dropped
                  // during the write.
                  if(ProgrammingActivity.this.connectionAssistant.isDisconnected()) {
                     ProgrammingActivity.this.connectionAssistant.start(DialogHelper.gm2Connection);
                  }

                  // onProgrammingDone runs on this worker thread, not the UI thread. Clearing
                  // repeat ends the loop after a successful pass.
                  ProgrammingActivity.this.onProgrammingDone();
                  repeat = false;
               } catch (Exception ex) {
                  String message = ex.getMessage();
                  // Only failures whose message contains BluetoothConnectActivity.sensorTitle or "Try again" are
                  // retried in this loop; any other exception leaves the loop and reaches the
                  // outer handler. A null message would throw NullPointerException here, which
                  // also goes to the outer handler.
                  if(message.indexOf(BluetoothConnectActivity.sensorTitle) == -1 && message.indexOf("Try again") == -1) {
                     throw ex;
                  }

                  // errorPending is set before the dialog appears, so the next pass waits until
                  // the user dismisses it. Progress is reset, the dialog is hidden, and the loop
                  // retries unless cancelled.
                  ProgrammingActivity.this.errorPending = true;
                  this.progressDialog.setProgress(0);
                  this.dismissDialog();
                  DialogHelper.showErrorDialogWithCallback(ex, ProgrammingActivity.this, null);
               }
            }

            // finishProgress runs on the UI thread, even after cancellation, unless the thread was
            // made silent.
            ProgrammingActivity.this.runOnUiThread(new Runnable() {
               public void run() {
                  if(!ProgrammingThread.this.silent) {
                     ProgrammingActivity.this.finishProgress();
                  }

               }
            });
            // A cancelled run ends without vibration or a result message. Otherwise the phone
            // vibrates for one second and the message reflects programmingIncomplete.
            if(!this.cancelled) {
               if(ProgrammingActivity.this.vibrator != null) {
                  ProgrammingActivity.this.vibrator.vibrate(1000L);
               }

               String resultMessage;
               if(ProgrammingActivity.this.programmingIncomplete) {
                  resultMessage = ProgrammingActivity.this.getString(R.string.progr_zak_niekompletnie);
                  DialogHelper.showErrorMessage(resultMessage, ProgrammingActivity.this);
               } else {
                  resultMessage = ProgrammingActivity.this.getString(R.string.progr_zak_pomyslnie);
                  DialogHelper.showErrorMessage(resultMessage, ProgrammingActivity.this);
               }
            }
         } catch (Exception error) {
            // On cancellation no error is shown, but the finally block still resumes the assistant
            // and restores the address.
            if(this.cancelled) {
               return;
            }

            // When the phone number parameter is enabled, a fixed message reports the failure: one
            // text if the service menu is also enabled and another if it is not. Other failures
            // show the exception itself.
            if(BluetoothConnectActivity.deviceSession.isParamEnabled("Tel Num")) {
               if(BluetoothConnectActivity.deviceSession.isParamEnabled("Serv Menu")) {
                  String failMessage = ProgrammingActivity.this.getString(R.string.telnum_failed_macr6sms);
                  DialogHelper.showErrorMessage(failMessage, ProgrammingActivity.this);
               } else {
                  String msg = ProgrammingActivity.this.getString(R.string.wymagany_tryb_ser5);
                  DialogHelper.showErrorMessage(msg, ProgrammingActivity.this);
               }
            } else {
               DialogHelper.showErrorDialogWithCallback(error, ProgrammingActivity.this, null);
            }
         } finally {
            // The cancel button already closes the dialog after a cancellation, so it is dismissed
            // here only when the run was not cancelled.
            if(!this.cancelled && this.progressDialog != null) {
               this.dismissDialog();
            }

            // Resumes the assistant paused in the constructor, provided the service is still
            // bound.
            if(ProgrammingActivity.this.serviceBound) {
               ProgrammingActivity.this.connectionAssistant.resume();
            }

            // Runs only when the address parameter was enabled on some pass, passing errorCode to
            // restoreAddress.
            if(gmEnabled) {
               DialogHelper.gm2Connection.restoreAddress(ProgrammingActivity.this.errorCode);
            }

         }

      }
   }
}
