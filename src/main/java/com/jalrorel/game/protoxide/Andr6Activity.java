/*
 * Game activity that holds back start-up until the runtime permissions its manifest declares are
 * granted, and exits when they keep being refused. onCreate picks localised dialog texts and calls
 * requestMultiplePermissions, which gets the list from getPermissionsList and decides whether any
 * request is needed. getNeedWhile is the gate: its first call shows an explanation dialog whose OK
 * button requests the permissions with code 99, and it returns 1 until every entry in flagi is
 * set. onRequestPermissionsResult records grants in flagi, retries a limited number of times, or
 * shows a repeat or exit dialog. This state sits in static fields shared with the dialog button
 * callbacks.
 */
package com.jalrorel.game.protoxide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.buongiorno.wrapper.util.Utils;
import com.jalrorel.sdk.android.HCApplication;
import com.ideaworks3d.marmalade.LoaderActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Andr6Activity extends HCApplication implements ActivityCompat.OnRequestPermissionsResultCallback
{
    /**
     * Gates myLog; while it is false, none of this class's log calls produce output.
     */
    private boolean MYDEBUG = false;
    /**
     * Set in onCreate and used as the context by the dialogs and their buttons. Because it is
     * static, it always refers to the most recently created activity.
     */
    public static Andr6Activity instance;

    /**
     * True until getNeedWhile has shown the first explanation dialog, or until
     * requestMultiplePermissions finds nothing to ask. Because it is static, it keeps its value
     * across activity instances in the same process.
     */
    private static boolean showBegWindow = true;

    /**
     * Keys are text ids, optionally followed by an underscore and a language code, as
     * getStringByParam builds them.
     */
    private static Map<String, String> 	translation_ = new HashMap<>();

    private int manifestPermissionsCount = 0;
    /**
     * Set to true at the start of each code-99 result and cleared by the first denial. The
     * exit-dialog buttons act only while it is false.
     */
    private static boolean allGranted = true;
    String lang = Locale.getDefault().getLanguage().toString();

    /**
     * Holds one flag per name in manifestPermissions, set as each grant is reported. It is
     * allocated only when something is still missing on Android 6.0+, so it stays null whenever
     * needPerm was cleared up front.
     */
    private static boolean flagi[] = null;

    private static String [] manifestPermissions = null;

    /**
     * volatile, so a value written by the permission callback is seen by a later getNeedWhile call
     * on any thread.
     */
    private static volatile boolean needPerm = true;
    /**
     * Alarm id taken from the launching intent. It stays -1 when the activity was started without
     * extras.
     */
    private static int notifNum = -1;

    /**
     * Dialog texts are filled in by onCreate: English first, then replaced per device language.
     */
    private static String messBeg = "";
    private static String messEnd = "";
    private static String messExit = "";
    private static String messSettings = "";
    /**
     * Counts the retries left when every returned result was granted but some slot in flagi is
     * still unset. Starting at 3, the first three such results request again and the fourth exits.
     */
    static int tryPermReq = 3;

    private void myLog(String a, String b){
        if(MYDEBUG)
            Log.v(a,b);
    }
    //---------------------------------------
    private void closeApp(){
        myLog("!!! Ya", "!!! CLOSE APP");
        // From Lollipop, finishAndRemoveTask also removes the task from recents before
        // Utils.exit(0); older versions only call Utils.exit(0).
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            finishAndRemoveTask();
            Utils.exit(0);
        }
        else{
            Utils.exit(0);
        }
    }

    /**
     * Tries key_<device language>, then key_en, then the bare key, and returns an empty string
     * instead of null. For example, language fr and key header try header_fr, then header_en, then
     * header.
     */
    public static String getStringByParam(String key) {
        String ret = null;
        String loc = java.util.Locale.getDefault().getLanguage();
        ret = translation_.get(key + '_' + loc);
        if (ret == null){
            ret = translation_.get(key + '_' + "en");
        }
        if (ret == null){
            ret = translation_.get(key);
        }

        if (ret == null) {
            return "";
        }
        return ret;
    }
    //---------------------------------------


    @Override
    protected void onPause() {
        myLog("!!! Ya", "!!! onPause");
        super.onPause();
        myLog("!!! Ya", "!!! onPause--");
    }

    @Override
    protected void onResume() {
        myLog("!!! Ya", "!!! onResume");
        super.onResume();
        myLog("!!! Ya", "!!! onResume--");
    }

    //---------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        myLog("!!! Ya", "!!! onCreate");
        super.onCreate(savedInstanceState);

        // Assigned before anything else, so that dialogs and callbacks which use instance as their
        // context see this activity.
        instance = this;

        // Locks the screen to landscape before any dialog is built.
        instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        //--------------------- alarm
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Bundle.getInt returns 0 when the package-name + ".alarmid" key is absent, so extras
        // without that key give 0, not -1.
        if (extras != null) {
            notifNum = extras.getInt(LoaderActivity.m_Activity.getApplicationContext().getPackageName() + ".alarmid");
        }
        //---------------------

        messBeg = "Permission required. Access to the file system is required to save game\u201cs resources.";
        messEnd = "Please allow all requested permissions otherwise the game will not work properly.";
        messExit = "Quit";
        messSettings = "Settings";

        // Only the language code is compared, ignoring case. An unlisted language keeps the
        // English texts, and a branch that sets only some texts leaves the others in English.
        if ( lang.equalsIgnoreCase("de")){
            messBeg = "Erlaubnis erforderlich. Um Spiel Ressourcen zu sparen, muss das Spiel Zugriff auf das Dateisystem haben.";
            messEnd = "Bitte lass alle angeforderten Berechtigungen zu. Andernfalls funktioniert das Spiel nicht richtig.";
            messExit = "Beenden";
            messSettings = "Einstellungen";
        }else if ( lang.equalsIgnoreCase("fr")){
            messBeg = "Permission requise. Pour enregistrer leurs ressources, le jeu doit avoir accès au système de fichiers.";
            messEnd = "Veuillez autoriser toutes les permissions requises pour que le jeu fonctionne normalement.";
            messExit = "Quitter";
            messSettings = "Paramètres";
        }else if ( lang.equalsIgnoreCase("es")){
            messBeg = "Se requiere permiso. Se requiere acceso al sistema de archivos para guardar los recursos del juego.";
            messEnd = "Acepta todos los permisos solicitados, de lo contrario el juego no funcionará correctamente.";
            messExit = "Quitar";
            messSettings = "Configuración";
        }else if ( lang.equalsIgnoreCase("pt")){
            messBeg = "Permissão necessária. Para economizar recursos do jogo, o jogo precisa de acesso ao sistema de arquivos.";
            messExit = "Sair";
            messSettings = "Configurações";
        }else if ( lang.equalsIgnoreCase("it")){
            messBeg = "Per salvare le risorse di gioco, il gioco ha bisogno di accedere al file system.";
            messEnd = "Consenti tutti i permessi richiesti, altrimenti il gioco non funzionerà correttamente.";
            messExit = "Abbandona";
            messSettings = "Impostazioni";
        }else if ( lang.equalsIgnoreCase("ru")){
            messBeg = "Необходимо разрешение. Для сохранения своих ресурсов игре необходим доступ к файловой системе.";
            messEnd = "Пожалуйста, дайте все необходимые разрешения, в противном случае игра не будет работать должным образом.";
            messExit = "Выйти";
            messSettings = "Настройки";
        }else if ( lang.equalsIgnoreCase("ko")){
            messBeg = "게임의 리소스를 절약하려면 파일 시스템에 대한 액세스 권한이 필요합니다.";
            messEnd = "을 허용하십시오 모든 요청 권한 그렇지 않으면 게임이 정상적으로 작동하지 않습니다.";
            messExit = "취소";
        }else if ( lang.equalsIgnoreCase("zh") && Locale.getDefault().getCountry().matches("TW|HK|MO")){
            messBeg = "需要訪問文件系統來保存遊戲資源。";
        }else if ( lang.equalsIgnoreCase("zh")){
            messBeg = "需要访问文件系统来保存游戏资源。";
        }else if ( lang.equalsIgnoreCase("pl")) {
            messExit = "Wyjdź";
            messSettings = "Ustawienia";
        }

        // Only decides whether asking is needed; the first actual request is made later from the
        // explanation dialog's OK button.
        requestMultiplePermissions();

        myLog("!!! Ya", "!!! onCreate--");
    }

    @Override
    protected void onDestroy() {
        myLog("!!! Ya", "!!! onDestroy");

        // Clearing the static arrays makes the next instance in the process rebuild them; closeApp
        // runs afterwards.
        manifestPermissions = null;
        flagi = null;

        closeApp();
    }

    private void requestMultiplePermissions() {
        myLog("!!! Ya", "!!! requestMultiplePermissions");
        int grantedCount = 0;

        // Only names from the fixed runtime list that the manifest also requests come back, with
        // the storage permissions first.
        manifestPermissions = this.getPermissionsList();
        manifestPermissionsCount = manifestPermissions.length;
        myLog("!!! Ya", "!!! requestMultiplePermissions manifestPermissionsCount = " + manifestPermissionsCount);

        // Counts the permissions that are already granted, to tell whether any request is needed.
        for(int i = 0; i < manifestPermissionsCount; i++) {
            if (ContextCompat.checkSelfPermission(this.getApplicationContext(), manifestPermissions[i])
                    == PackageManager.PERMISSION_GRANTED) {
                grantedCount++;
                myLog("!!! Ya", "!!! " + manifestPermissions[i] + " granted");
            }
        }
        myLog("!!! Ya", "!!! grantedCount = " + grantedCount);

        // Runtime requests exist only from Android 6.0 (M). Below that, or with an empty list, the
        // gate opens at once. Example: 3 listed and 2 granted on M gives flagi three false slots,
        // and needPerm stays true.
        if(manifestPermissionsCount > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(grantedCount < manifestPermissionsCount){
                flagi = new boolean[manifestPermissionsCount];
            }
            else{
                needPerm = false;
                showBegWindow = false;
            }
        }
        else{
            needPerm = false;
            showBegWindow = false;
        }
        myLog("!!! Ya", "!!! requestMultiplePermissions--  needPerm = " + needPerm);
    }
    //--------------------------------------------------------------------------------------

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        myLog("!!! Ya", "!!! onRequestPermissionsResult" + requestCode);
        int i = 0, j = 0;
        // 99 is the only request code this class uses for its permission requests, and other codes
        // are ignored.
        if (requestCode == 99) {

            allGranted = true;

            myLog("!!! Ya", "!!! requestCode == 99");

            // Stops at the first denied result, leaving later slots unflagged. Each granted name
            // is matched to its slot in manifestPermissions, ignoring case.
            for(i = 0; i < grantResults.length; i++){
                myLog("!!! Ya", "!!! " + i + ") grantResults[i] = " + grantResults[i] + "  permissions[i] = " + permissions[i]);
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    //не получили хотя бы один пермишен
                    allGranted = false;
                    break;
                }

                for(j = 0; j < manifestPermissions.length; j++) {

                    if(manifestPermissions[j].equalsIgnoreCase(permissions[i])){
                        flagi[j] = true;
                        myLog("!!! Ya", "!!! " + manifestPermissions[j]);
                        break;
                    }
                }

            }
            // On a denial, the first ever recorded in the s4ePrivacyGDPR preferences shows the
            // repeat dialog, whose OK button asks again. Every later denial, even in a later
            // launch, shows the exit dialog.
            if(!allGranted)
            {
                myLog("!!! Ya", "!!! ne grantResults Is Empty");

                SharedPreferences settings = instance.getSharedPreferences("s4ePrivacyGDPR", MODE_PRIVATE);
                boolean firstTry = settings.getBoolean("firstTry", true);//1 - при первой попытке отразить окошко, потом - внимание и на выход
                if (firstTry) {
                    // The flag is written before the dialog is built, so even if the dialog fails,
                    // later denials go to the exit dialog.
                    SharedPreferences.Editor e = settings.edit();
                    e.putBoolean("firstTry", false);
                    e.apply();
                    try {
                        // Uses the Material light alert theme on 6.0+ and the device default light
                        // theme on older versions.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            showRepeatMess(new AlertDialog.Builder(instance, android.R.style.Theme_Material_Light_Dialog_Alert));
                        }
                        else
                        {
                            showRepeatMess(new AlertDialog.Builder(instance, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT));
                        }
                    } catch (Exception ex) {
                        myLog("!!! Ya", "!!! catch 2");
                    }
                }
                else{

                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            showExitMess(new AlertDialog.Builder(instance, android.R.style.Theme_Material_Light_Dialog_Alert));
                        }
                        else
                        {
                            showExitMess(new AlertDialog.Builder(instance, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT));
                        }
                    } catch (Exception ex) {
                        // If the exit dialog cannot be built, the app is closed at once instead.
                        myLog("!!! Ya", "!!! catch 2");
                        closeApp();
                    }

                }
            }
            else{
                // Every returned result was granted, but the gate opens only when all slots in
                // flagi are set. For example, flags true, true, false keep needPerm true.
                myLog("!!! Ya", "!!! grantResults Is Empty");
                boolean res = true;
                for(j = 0; j < manifestPermissions.length; j++) {
                    res = (res && flagi[j]);
                }

                if(res)
                {
                    myLog("!!! Ya", "!!!  needPerm = 0 (1)");
                    needPerm = false;
                    showBegWindow = false;
                }
                else
                {
                    // Some listed permission is still unflagged, so the request is repeated while
                    // tryPermReq is 0 or more.
                    tryPermReq--;

                    if(tryPermReq < 0){
                        // Pauses briefly, then runs the same exit steps as closeApp, without its
                        // log line.
                        SystemClock.sleep(10);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            finishAndRemoveTask();
                            Utils.exit(0);
                        }
                        else{
                            Utils.exit(0);
                        }
                    }
                    else{
                        ActivityCompat.requestPermissions(this, manifestPermissions, 99);
                    }
                }
            }
        }

        myLog("!!! Ya", "!!! onRequestPermissionsResult--");
    }

    //--------------------------------------------------------------------------------------

    // get list permissions
    public final String[] getPermissionsList(){
        myLog("!!! Ya", "!!! getPermissionsList");

        int i = 0, j = 0;

        int res_permr = 0;
        int res_permw = 0;

        // Only names on this fixed list that the manifest also requests can reach the result.
        String[] myPermissions = {
                "android.permission.READ_CALENDAR",
                "android.permission.WRITE_CALENDAR",
                "android.permission.CAMERA",
                "android.permission.READ_CONTACTS",
                "android.permission.WRITE_CONTACTS",
                "android.permission.GET_ACCOUNTS",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.RECORD_AUDIO",
                "android.permission.READ_PHONE_STATE",
                "android.permission.CALL_PHONE",
                "android.permission.READ_CALL_LOG",
                "android.permission.WRITE_CALL_LOG",
                "com.android.voicemail.permission.ADD_VOICEMAIL",
                "android.permission.USE_SIP",
                "android.permission.PROCESS_OUTGOING_CALLS",
                "android.permission.BODY_SENSORS",
                "android.permission.SEND_SMS",
                "android.permission.RECEIVE_SMS",
                "android.permission.READ_SMS",
                "android.permission.RECEIVE_WAP_PUSH",
                "android.permission.RECEIVE_MMS",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };
        List<String> permList = new ArrayList<>();
        PackageInfo info_ = null;
        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled in.
            info_ = getPackageManager().getPackageInfo(this.getApplicationContext().getPackageName(), PackageManager.GET_PERMISSIONS);
        }
        catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            myLog("!!! Ya", "!!! catch 3");
            closeApp();
        }

        // requestedPermissions holds the uses-permission names from the manifest.
        String[] requestedPermissions = info_.requestedPermissions;
        int length = requestedPermissions.length;
        // This first pass only records whether storage read and write are declared, so they can be
        // placed first.
        for (i = 0; i < length; i++) {
            for(j = 0; j < myPermissions.length; j++) {
                if (requestedPermissions[i].equalsIgnoreCase(myPermissions[j])) {
                    if(requestedPermissions[i].equalsIgnoreCase("android.permission.READ_EXTERNAL_STORAGE")){
                        res_permr = 1;
                    }
                    else if(requestedPermissions[i].equalsIgnoreCase("android.permission.WRITE_EXTERNAL_STORAGE")){
                        res_permw = 1;
                    }
                    break;
                }
            }
        }
        // The declared storage permissions lead the list.
        if(res_permr != 0) permList.add("android.permission.READ_EXTERNAL_STORAGE");
        if(res_permw != 0) permList.add("android.permission.WRITE_EXTERNAL_STORAGE");
        // The second pass adds the other matches in manifest order, using the spelling from the
        // fixed list. Example: a manifest with CAMERA, WRITE_EXTERNAL_STORAGE,
        // READ_EXTERNAL_STORAGE gives READ, WRITE, CAMERA.
        for(i = 0; i < length; i++) {
            for(j = 0; j < myPermissions.length; j++) {
                if (requestedPermissions[i].equalsIgnoreCase(myPermissions[j])) {
                    if( ! (requestedPermissions[i].equalsIgnoreCase("android.permission.READ_EXTERNAL_STORAGE") ||
                            requestedPermissions[i].equalsIgnoreCase("android.permission.WRITE_EXTERNAL_STORAGE")))
                    {
                        permList.add(myPermissions[j]);
                    }
                    // Stops at the first match, so each manifest entry adds at most one name.
                    break;
                }
            }
        }
        for(i = 0; i < permList.size(); i++) {
            myLog("!!! Ya", "!!! all permission: " + permList.get(i));
        }

        myLog("!!! Ya", "!!! getPermissionsList--");
        return permList.toArray(new String[permList.size()]);
    }

    public int getNeedWhile() {   // 1 while permissions are still awaited, 0 once the game may go on
        if(showBegWindow){  // true if begin for users, false if gets permission or refuse
            // On the first call only, the explanation dialog is queued and the flag cleared, so
            // later calls skip straight to the permission check.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    showBegMess( new AlertDialog.Builder(instance, android.R.style.Theme_Material_Light_Dialog_Alert));
                }
                else
                {
                    showBegMess(new AlertDialog.Builder(instance, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT));
                }
            } catch (Exception ex) {
                closeApp();
            }

            showBegWindow = false;

            // Returns 1 at once even though the dialog appears only after the posted runnable
            // runs.
            return 1;
        }
        else{
            // Re-checks flagi on every call, so grants recorded by the callback open the gate here
            // too. An empty list never reads flagi.
            if (needPerm) {
                if(manifestPermissions.length > 0) {
                    boolean res1 = true;
                    for(int i = 0; i < manifestPermissions.length; i++) {
                        res1 = res1 && flagi[i];
                    }
                    if(res1) needPerm = false;
                }
            }

            if (needPerm) {
                return 1;
            }
            else {
                myLog("!!! Ya", "!!! needWhile GO");
                return 0;
            }
        }
    }
    //---------------------------------------

    public int isConnectingToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager)this.getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        // From Lollipop, each Network is checked through getNetworkInfo; earlier versions scan
        // getAllNetworkInfo, skipping it when null. Only the CONNECTED state is read, so a
        // connection without internet access still returns 1.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for(Network network : connectivityManager.getAllNetworks()) {
                if(connectivityManager.getNetworkInfo(network).getState().equals(NetworkInfo.State.CONNECTED)) {
                    return 1;
                }
            }
        } else if(connectivityManager != null) {
            NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
            if(allNetworkInfo != null) {
                for(NetworkInfo networkInfo : allNetworkInfo) {
                    if(networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return 1;
                    }
                }
            }
        }

        return 0;
    }

    private void showExitMess(final AlertDialog.Builder alert) {
        myLog("!!! Ya", "!!! showExitMess");
        // Handler() binds to the calling thread's looper, so the caller must have one, as the UI
        // thread does. The new thread only posts back to it, and the dialog is built and shown
        // there.
        Handler mHandler = new Handler();
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    public void run() {
                        // The header text is replaced by the app label below when loading the
                        // label succeeds.
                        alert.setTitle(Andr6Activity.getStringByParam("header"));
                        alert.setMessage(messEnd);

                        //Create Icon
                        CharSequence appName = null;
                        Drawable appIcon = null;
                        try {
                            PackageManager packageManager = instance.getPackageManager();
                            PackageInfo packageInfo = packageManager.getPackageInfo(instance.getApplicationContext().getPackageName(), 0);
                            Utils.filterPackageInfo(packageInfo);
                            appIcon = packageInfo.applicationInfo.loadIcon(packageManager);

                            //appName
                            appName = packageInfo.applicationInfo.loadLabel(packageManager);
                        }
                        catch (Throwable ex)
                        {
                            ex.printStackTrace();
                        }
                        if (appIcon != null)
                        {
                            alert.setIcon(appIcon);
                        }

                        if (appName != null)
                        {
                            alert.setTitle(appName);
                        }

                        // Not cancelable, so back and outside taps do nothing and one of the two
                        // buttons must be pressed.
                        alert.setCancelable(false);
                        // Setting Positive "Settings" Button
                        alert.setPositiveButton(messSettings,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int which) {
                                        // Acts only while permissions are still needed, the list
                                        // is non-empty and a denial was seen. It then opens this
                                        // app's details settings page, falls back to the all-apps
                                        // settings list if that screen is missing, and closes the
                                        // app.
                                        if(needPerm == true) {
                                            if (manifestPermissions.length > 0) {
                                                if(!allGranted) {
                                                        try {
                                                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                            Uri uri = Uri.parse("package:" + LoaderActivity.m_Activity.getPackageName());
                                                            intent.setData(uri);
                                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            LoaderActivity.m_Activity.startActivity(intent);
                                                        } catch (ActivityNotFoundException e) {
                                                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                                            LoaderActivity.m_Activity.startActivity(intent);
                                                        }

                                                        SystemClock.sleep(10);
                                                        myLog("!!! Ya", "!!! CLOSE APP sleep 10");
                                                        closeApp();
                                                }
                                            }
                                        }

                                    }
                                });
                        // Setting Negative "Quit" Button
                        alert.setNegativeButton(messExit,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int which) {
                                        // Closes the app only under the same three conditions as
                                        // the Settings button; otherwise the press only dismisses
                                        // the dialog.
                                        if(needPerm == true) {
                                            if (manifestPermissions.length > 0) {
                                                if(!allGranted) {
                                                    myLog("!!! Ya", "!!! CLOSE APP ne sleep 10");
                                                    closeApp();
                                                }
                                            }
                                        }
                                    }
                                });

                        // Showing Alert Message
                        alert.show();
                    }
                });
            }
        });mThread.start();
    }

    private void showRepeatMess(final AlertDialog.Builder alert) {
        myLog("!!! Ya", "!!! showRepeatMess");
        // Uses the same thread-and-Handler hop as showExitMess, with messEnd as the text. Its only
        // button requests again with code 99, so the answer returns to onRequestPermissionsResult.
        Handler mHandler = new Handler();
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    public void run() {
                        alert.setTitle(Andr6Activity.getStringByParam("header"));
                        alert.setMessage(messEnd);

                        //Create Icon
                        CharSequence appName = null;
                        Drawable appIcon = null;
                        try {
                            PackageManager packageManager = instance.getPackageManager();
                            PackageInfo packageInfo = packageManager.getPackageInfo(instance.getApplicationContext().getPackageName(), 0);
                            Utils.filterPackageInfo(packageInfo);
                            appIcon = packageInfo.applicationInfo.loadIcon(packageManager);

                            //appName
                            appName = packageInfo.applicationInfo.loadLabel(packageManager);
                        }
                        catch (Throwable ex)
                        {
                            ex.printStackTrace();
                        }
                        if (appIcon != null)
                        {
                            alert.setIcon(appIcon);
                        }

                        if (appName != null)
                        {
                            alert.setTitle(appName);
                        }

                        // Not cancelable, so OK is the only way out, and it always issues the
                        // request.
                        alert.setCancelable(false);
                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(instance, manifestPermissions, 99);
                                    }
                                });

                        // Showing Alert Message
                        alert.show();
                    }
                });
            }
        });mThread.start();
    }

    //----------------------------------------------------------------------------------------------

    private void showBegMess(final AlertDialog.Builder alert) {
        myLog("!!! Ya", "!!! showBegMess");
        // Called once from getNeedWhile with messBeg as the text. Its OK button makes the first
        // permission request, with code 99.
        Handler mHandler = new Handler();
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    public void run() {
                        alert.setTitle(Andr6Activity.getStringByParam("header"));
                        alert.setMessage(messBeg);

                        //Create Icon
                        CharSequence appName = null;
                        Drawable appIcon = null;
                        try {
                            PackageManager packageManager = instance.getPackageManager();
                            PackageInfo packageInfo = packageManager.getPackageInfo(instance.getApplicationContext().getPackageName(), 0);
                            Utils.filterPackageInfo(packageInfo);
                            appIcon = packageInfo.applicationInfo.loadIcon(packageManager);

                            //appName
                            appName = packageInfo.applicationInfo.loadLabel(packageManager);
                        }
                        catch (Throwable ex)
                        {
                            ex.printStackTrace();
                        }
                        if (appIcon != null)
                        {
                            alert.setIcon(appIcon);
                        }

                        if (appName != null)
                        {
                            alert.setTitle(appName);
                        }

                        // Not cancelable, so the user has to press OK, which makes the request.
                        alert.setCancelable(false);

                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(instance, manifestPermissions, 99);
                                    }
                                });

                        // Showing Alert Message
                        alert.show();
                    }
                });
            }
        });mThread.start();
    }

    //----------------------------------------------------------------------------------------------
    private static class OrientationClickListener implements View.OnClickListener {
        private Activity activity;

        public OrientationClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            int orientation = 0;
            // View ids are matched against fixed resource ids. An unlisted id leaves 0, which is
            // SCREEN_ORIENTATION_LANDSCAPE.
            switch (v.getId()) {
                case 2131296349:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
                    break;
                case 2131296350:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case 2131296351:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    break;
                case 2131296352:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case 2131296353:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case 2131296354:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                    break;
                case 2131296355:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
                    break;
            }
            activity.setRequestedOrientation(orientation);
        }
    }
}
