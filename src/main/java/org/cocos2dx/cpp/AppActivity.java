/*
 * Runs the cocos2d-x game activity and gives native code static Java entry points for device and
 * app info, Google and Kakao sign-in, text-to-speech, offline speech recognition, Play billing,
 * in-app updates and download progress notifications. onCreate stores the activity in static
 * fields and builds the recorder, recognizer, sign-in clients, billing client and update manager,
 * which the entry points then use. Results return through native methods as JSON strings, 1 or 0
 * flags, utterance ids, text or amplitudes. Static flags shared by callbacks and entry points,
 * such as mbReadyBillingClient and mbOnGoingSpeechRecognize, decide which path each call takes.
 */
package org.cocos2dx.cpp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.enuma.todoyingyu.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.kakao.auth.AuthType;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.KakaoSDK;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.plusfriend.PlusFriendService;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.util.exception.KakaoException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.cocos2dx.cpp.SpeechRecognition.PocketSpinxSpeechRecognition;
import org.cocos2dx.cpp.SpeechRecognition.VoiceRecorder;
import org.cocos2dx.cpp.Utils.Log;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity implements TextToSpeech.OnInitListener
{
    /**
     * Assigned in onCreate, and only once the activity is known not to be finishing; a static
     * entry point that uses them before that throws a NullPointerException.
     */
    private static AppActivity mThisActivity;
    private static Context mContext;

    //TODO : 보이스 테스트(음성녹음, 녹음 끝내기) //////////////////////////////////////////////////
    private static VoiceRecorder mVoiceRecorder;
    /**
     * Kept static so the recognizer is built and set up once per process and survives activity
     * recreation; its listener is the static mSpeechServiceListener.
     */
    private static PocketSpinxSpeechRecognition mPocketSpinxSpeechRecognition;
    static {
        // Runs once when the class is loaded, so the native recognizer library is available before
        // onCreate builds the recognizer.
        System.loadLibrary("pocketsphinx_jni");
    }
    /**
     * Shared by the recorder callback, the recognizer listener and stopVoiceRecord. Audio is fed
     * to the recognizer only while this is true, and each final result, error or stop clears it.
     */
    private static boolean mbOnGoingSpeechRecognize = false;  //음성인식 진행 중인가
    /**
     * Set by requestSpeechRecognizeForWavFile. The recorder callback, the listener and
     * stopVoiceRecord only touch the offline recognizer while it is true.
     */
    private static boolean mbIsOffline = false;               //오프라인 음성인식 여부
    //////////////////////////////////////////////////////////////////////////////////////////////

    //TODO : Google Sign in 처리
    private static final int RC_SIGN_IN = 9001;
    private static GoogleSignInClient mGoogleSignInClient = null;

    //TODO : Kakao Sign in 처리
    private static KakaoSessionCallback mKakaocallback = null;

    //TODO : TTS 처리
    private static String SPEECH_TAG = "KITKIT_TTS";
    /**
     * Replaced in onInit when the current engine cannot use ttsLocale, so speech, stopSpeech and
     * shutdown act on the most recently created engine.
     */
    private static TextToSpeech ttsEngine = null;
    /**
     * Incremented on every speech call to build unique utterance ids such as MessageId0 and
     * MessageId1, which come back through onSpeechDone and onSpeechError.
     */
    private static int speechID = 0;
    /**
     * Cast to float and applied to the engine on each speech call, not at initialization.
     */
    private static double speed = 0.7; //speech Speed
    private static double pitch = 1.0; //speech Pitch
    private static Locale ttsLocale = null;                         //Locale to be used on TTS - ko-KR, en-US, ...
    /**
     * Package names of engines already tried for ttsLocale, seeded with the default engine in
     * initTTS. onInit skips these when it picks the next engine, so each engine is tried at most
     * once per initTTS call.
     */
    private static List<String> triedEnginePackageNames = null;     //list of alread tried engines.
    /**
     * Recreated empty at the start of each onInit and filled only by the two
     * initSupportedLanguages helpers.
     */
    private static ArrayList<Locale> languages = null;

    //TODO : Permission 처리
    private static final boolean HAS_RESOURCE = true;
    /**
     * Set to false when onCreate returns early because the activity is already finishing.
     */
    private boolean mbRootTask = true; //즉시 종료 확인용

    //TODO : IAP
    private static BillingClient mBillingClient = null;
    /**
     * True only from an OK setup result until a disconnect. While it is false, querySkuDetail,
     * purchaseProduct and restorePurchase report failure to native code at once without calling
     * the billing client.
     */
    private static boolean mbReadyBillingClient = false;  //구글 상점 접속 여부 확인

    //TODO : Android InAppUpdate
    private static final int INAPP_UPDATE_CODE = 1999;
    /**
     * Filled by checkInAppUpdate when an immediate update is available or one is already in
     * progress; doInAppUpdate falls back to the store page while it is null.
     */
    private static AppUpdateInfo mAppUpdateInfo = null;
    private static AppUpdateManager mAppUpdateManager = null;

    //TODO : Progress Notification//////////////////////////////////////
    private static DownloadDisplayService mDownloadDisplayService = null;
    /**
     * Static so every bindService and unbindService call uses the same connection object, since
     * unbinding needs the connection that was used to bind.
     */
    private static ServiceConnection mDownloadDisplayServiceConnect = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to DownloadDisplayService.ServiceBinder, so the service must
            // return that local binder; from here on the progress methods forward their updates to
            // the stored service.
            mDownloadDisplayService = ((DownloadDisplayService.ServiceBinder) service).getService();
            Log.i("");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mDownloadDisplayService = null;
            Log.i("");
        }
    };
    /////////////////////////////////////////////////////////////////////////


    //TODO : 보이스 테스트(음성녹음, 녹음 끝내기) //////////////////////////////////////////////////
    private static final PocketSpinxSpeechRecognition.Listener mSpeechServiceListener =
            new PocketSpinxSpeechRecognition.Listener(){
                @Override
                public void onSpeechRecognized(String text, boolean isFinal) {
                    // Partial results are ignored; only a final hypothesis ends the current
                    // recognition and reaches native code.
                    if (isFinal) {
                        Log.i("text : " + text );
                        if(mbOnGoingSpeechRecognize){
                            if(true == mbIsOffline){
                                // In offline mode an active recognizer is closed with false before
                                // the text is passed on; when offline mode is off, nothing is
                                // finished here.
                                mPocketSpinxSpeechRecognition.finishRecognizing(false);
                            }
                        }
                        // The flag is cleared before the native callback, so the recorder stops
                        // feeding audio and stopVoiceRecord does not finish the recognizer a
                        // second time.
                        mbOnGoingSpeechRecognize = false;
                        onSpeechRecognizedResult(text);

                    }
                }
                @Override
                public void onError(Throwable e){
                    // Clearing the flag stops further audio from reaching the recognizer; the
                    // exception message, which may be null, is sent to native code.
                    mbOnGoingSpeechRecognize = false;
                    onSpeechRecognizedError(e.getMessage());
                }
            };
    /**
     * An instance field rather than static, so each activity builds its own callback, which
     * onCreate hands to a new VoiceRecorder.
     */
    private VoiceRecorder.Callback mVoiceRecorderCallback = new VoiceRecorder.Callback() {

        @Override
        public void onVoiceStart() {
            super.onVoiceStart();
        }

        /**
         * Receives voice data from the microphone, reports the amplitude
         * and passes the data to the offline recognizer.
         *
         * @param data The audio data.
         * @param size The size of the actual data in {@code data}.
         * @param max_amplitude The amplitude reported to native code.
         */
        @Override
        public void onVoice(byte[] data, int size, int max_amplitude) {
            super.onVoice(data, size, max_amplitude);

            // The amplitude goes to native code for every chunk, whatever the mode or recognition
            // state.
            onAmplitude(max_amplitude);
            //Offline case
            if(true == mbIsOffline) {
                //tmp for the stop button
                try {
                    // Audio is fed only while a recognition is active. If recognize throws, the
                    // catch closes the recognizer with false and sends an empty result, so native
                    // code still gets an answer.
                    if(null != mPocketSpinxSpeechRecognition && mbOnGoingSpeechRecognize) {
                        mPocketSpinxSpeechRecognition.recognize(data, size);
                    }
                } catch (Exception e) {
                    //finish offline recording
                    mPocketSpinxSpeechRecognition.finishRecognizing(false);
                    onSpeechRecognizedResult("");
                }
            }
        }

        @Override
        public void  onVoiceEnd() {
            super.onVoiceEnd();
            if(true == mbIsOffline) {
                // tmp for the stop button
                if(null !=mPocketSpinxSpeechRecognition && mbOnGoingSpeechRecognize){
                    // When the recorder ends by itself while recognition is still active, the
                    // recognizer is closed with true, the same call stopVoiceRecord makes.
                    mPocketSpinxSpeechRecognition.finishRecognizing(true);
                }
            }
        }
    };
    /////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        //노치디자인 풀스크린화면이 잘릴경우 setEnable~ 함수를 이용하여 자리를 만들수 있다.
        super.setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);

        // If the activity is already finishing after super.onCreate, all setup below is skipped
        // and the static fields keep whatever an earlier instance stored.
        if(isFinishing()){
            mbRootTask = false;
            Log.i("isFinishing() == true");
            return;
        }

        //TODO : 보이스 테스트(음성녹음, 녹음 끝내기) //////////////////////////////////////////////////
        mContext = this;
        mThisActivity = this;

        // A new recorder is built for each activity instance and bound to this instance's
        // callback.
        mVoiceRecorder = new VoiceRecorder(mVoiceRecorderCallback);
        // The null guard means setup runs only on the first onCreate of the process, with the
        // first activity as its context.
        if(null == mPocketSpinxSpeechRecognition){
            //static 으로 유지하여 음성인식 초기화는 한 번만 수행
            mPocketSpinxSpeechRecognition = new PocketSpinxSpeechRecognition();
            mPocketSpinxSpeechRecognition.setup(mThisActivity, mSpeechServiceListener);
        }
        /////////////////////////////////////////////////////////////////////////////////////////////

        //TODO : Google Sign in 처리 //////////////////////////////////
        //Google User Info에 쉬운 접근을 위해 GoogleSignInClient를 config 한다.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .build();

        // Stored statically for googleSignIn and googleSignOut; the options ask for the account id
        // and email, which handleSignInResult sends on.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        ///////////////////////////////////////////////////////////////

        //TODO : Kakao Sign in 처리 /////////////////////////////////
        if (KakaoSDK.getAdapter() == null) {
            // The SDK is initialized only when no adapter is registered yet, so recreating the
            // activity does not initialize it twice.
            KakaoSDK.init(new KakaoSDKAdapter());
        }
        mKakaocallback = new KakaoSessionCallback();
        // Each onCreate adds its own callback object to the current session; KakaoSessionCallback
        // calls requestMe when the session opens.
        Session.getCurrentSession().addCallback(mKakaocallback);
        //////////////////////////////////////////////////////////////

        //TODO : IAP 처리 //////////////////////////////////////////////
        mBillingClient = BillingClient.newBuilder(this).setListener(mPurchasesUpdatedListener).enablePendingPurchases().build();
        // The connection is asynchronous: mbReadyBillingClient stays false until
        // onBillingSetupFinished reports OK, so billing calls made right after launch report
        // failure.
        mBillingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    mbReadyBillingClient = true;
                } else {
                    mbReadyBillingClient = false;
                }
                Log.i("#mbReadyBillingClient = " + mbReadyBillingClient);
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.i("");
                // After a disconnect, querySkuDetail, purchaseProduct and restorePurchase report
                // failure without calling the billing client.
                mbReadyBillingClient = false;
                Log.i("#mbReadyBillingClient = false");
            }
        });
        ////////////////////////////////////////////////////////////////

        //TODO : IN App Update 처리 //////////////////////////////////
        mAppUpdateManager = AppUpdateManagerFactory.create(this);
        
        ////////////////////////////////////////////////////////////////

        //TODO : 퍼미션 처리 //////////////////////////////////////////
        Log.i("isPermissionGranted() = " + isPermissionGranted());
        Log.i("isNeedRequestPermissionRationale() = " + isNeedRequestPermissionRationale());
        // Microphone permission is requested at startup only when it is not yet granted.
        if (false == isPermissionGranted()) {
            Log.i("requestPermissions");
            requestPermissions();
        }
        ////////////////////////////////////////////////////////////////
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back from the store or an update screen refreshes
        // mAppUpdateInfo and can resume an update already in progress.
        checkInAppUpdate();
    }

    @Override
    protected void onDestroy() {
        Log.i("");
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
    }

    /**
     * 마이크 권한 제어
     */
    public static boolean isPermissionGranted() {
        // The runtime check applies only from API 23. It reads mThisActivity, so calling it before
        // onCreate throws a NullPointerException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mThisActivity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                Log.v("Permission is granted");
                return true;
            } else {
                Log.v("Permission is revoked");
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v("Permission is granted");
            return true;
        }
    }

    public static boolean isNeedRequestPermissionRationale() {
        return ActivityCompat.shouldShowRequestPermissionRationale(mThisActivity, Manifest.permission.RECORD_AUDIO);
    }

    public static void requestPermissions() {
        // Uses request code 1; onRequestPermissionsResult does not look at the code.
        ActivityCompat.requestPermissions(mThisActivity, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
    }

    public static void showPopupForPermission(){
        mThisActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Posted to the UI thread so the dialog can be built whatever thread calls this.
                // setCancelable(false) leaves only the two buttons to close it, and the negative
                // one just dismisses it.
                new AlertDialog.Builder(mThisActivity)
                        .setTitle(mThisActivity.getString(R.string.All_App_Onboarding_CheckMic_Popup_1))
                        .setMessage(mThisActivity.getString(R.string.All_App_Onboarding_CheckMic_Popup_2))
                        .setPositiveButton(mThisActivity.getString(R.string.All_App_Onboarding_CheckMic_Popup_3), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // 환경설정의 어플리케이션 디테일로 진입
                                try {
                                    //Open the specific App Info page:
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + mThisActivity.getPackageName()));
                                    // If no app handles the per-app settings screen, the catch
                                    // opens the general application list instead.
                                    mThisActivity.startActivity(intent);

                                } catch ( ActivityNotFoundException e ) {
                                    e.printStackTrace();

                                    //Open the generic Apps page:
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                    mThisActivity.startActivity(intent);

                                }
                            }
                        })
                        .setNegativeButton(R.string.All_App_Onboarding_CheckMic_Popup_4,null)
                        .setCancelable(false)
                        .create()
                        .show();
            }
        });
    }

    private void appDestroy(){
        //프로세스 죽여줌
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * google Sign in 처리를 위함
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Kakao session gets the result first. Only results it does not consume are matched
        // against RC_SIGN_IN, and anything else goes to the base class.
        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            return;
        } else if (requestCode == RC_SIGN_IN) {
            // getSignedInAccountFromIntent returns a completed task, so handleSignInResult can
            // read it synchronously.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * google signin 성공시 유저정보 전송함수
     * @param completedTask Task<GoogleSignInAccount>
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        Log.d("googleSignin", "handleSignInResult");
        try {
            // getResult throws ApiException when sign-in failed or was cancelled; that case is
            // only logged and native code is not called.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            Log.d("googleSignin","id:"+account.getId());
            Log.d("googleSignin","email:"+account.getEmail());

            JSONObject json = new JSONObject();
            try {
                json.put("googleId", account.getId());
                json.put("email", account.getEmail());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String result = json.toString();
            Log.d("googleSignin","onSuccess result:"+result);
            // Native code receives a JSON string holding the googleId and email keys.
            onGoogleSignInDoneAndroid(result);

        } catch (ApiException e) {
            Log.d("googleSignin","signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * 카카오톡 로그인
     */
    public static void kakaoLogin() {
        // When a stored session can be reopened, the profile is requested at once. Otherwise full
        // login starts, and KakaoSessionCallback.onSessionOpened requests the profile after it
        // succeeds.
        if (!Session.getCurrentSession().checkAndImplicitOpen()) {
            Session.getCurrentSession().open(AuthType.KAKAO_LOGIN_ALL, mThisActivity);
        } else {
            mThisActivity.requestMe();
        }
    }

    /**
     * 카카오톡 로그아웃
     */
    public static void kakaoLogout()
    {
        UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
            @Override
            public void onCompleteLogout() {
                Log.i("kakaoLogin", "");
            }
        });
    }

    /**
     * 카카오톡 1:1 채팅 시작
     */
    public static void openKakaoChannelTalk() {
        try {
            PlusFriendService.getInstance().chat(mThisActivity, "YOUR_KAKAO_CHANNEL_ID");
        } catch (KakaoException e) {
            // A failure to open the chat is shown to the user as a long toast with the exception
            // message.
            Toast.makeText(mThisActivity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Kakao 로그인 성공시 유저정보 전송함수
     */
    private void requestMe() {
        // Only the email and phone number properties are requested; the id comes with every
        // response, and the access token is read from the current session.
        List<String> keys = new ArrayList<>();
        keys.add("kakao_account.email");
        keys.add("kakao_account.phone_number");
        UserManagement.getInstance().me(keys, new MeV2ResponseCallback() {

            @Override
            public void onFailure(ErrorResult errorResult) {
                Log.d("kakaoLogin", "failed to get user info. msg=" + errorResult);
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
            }

            @Override
            public void onSuccess(MeV2Response result) {
                Log.d("kakaoLogin", "user id : " + result.getId());
                Log.d("kakaoLogin", "email: " + result.getKakaoAccount().getEmail());
                Log.d("kakaoLogin", "phoneNumber: " + result.getKakaoAccount().getPhoneNumber());

                JSONObject json = new JSONObject();
                try {
                    json.put("kakaoId",result.getId());
                    json.put("email",result.getKakaoAccount().getEmail());
                    json.put("phoneNumber", result.getKakaoAccount().getPhoneNumber());
                    json.put("accessToken", Session.getCurrentSession().getTokenInfo().getAccessToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String resultData = json.toString();
                // Native code receives the keys kakaoId, email, phoneNumber and accessToken. The
                // failure and session-closed cases send nothing.
                onKakaoLoginDoneAndroid(resultData);

            }
        });
    }

    /**
     * cocos2d-x 에서 이용 static 함수들
     */

    public static Activity getActivity(){
        return mThisActivity;
    }
    //외부저장소 경로
    public static String getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    //////////////////////////////////////////////////////////
    // alternate way of generating device ID
    public static String getUniquePsuedoID(){
        // Builds a 9-character string: "35" followed by the last digit of the length of each of
        // seven build fields, so a 12-character BRAND contributes 2. Its hashCode becomes the high
        // half of the UUID. Each int hash is widened to a long, so a negative hash fills the upper
        // 32 bits with ones.
        String m_szDevIDShort = "35" + (Build.BOARD.length()%10)+ (Build.BRAND.length()%10) + (Build.CPU_ABI.length()%10) + (Build.DEVICE.length()%10) + (Build.MANUFACTURER.length()%10) + (Build.MODEL.length()%10) + (Build.PRODUCT.length()%10);

        String serial = null;
        try {
            // SERIAL is read by reflection. Any failure, including a missing field, falls through
            // to the fixed string "serial", and the ID then depends only on the build fields.
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        }
        catch (Exception exception) {
            serial = "serial";
        }
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }

    /**
     * 유저아이디 생성함수
     */
    public static String getRandomUUID() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    /**
     * getDeviceID
     */
    public static String getDeviceID() {
        return Settings.Secure.getString(AppActivity.getContext().getContentResolver(),Settings.Secure.ANDROID_ID);
    }

    //interntet temp
    public static boolean isInternetEnable()
    {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means no connection, so false is returned without dereferencing
        // it.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        return isConnected;
    }

    public static boolean isConnectedWifi()
    {
        boolean isWifiConn = false;
        if(isInternetEnable()) {
            ConnectivityManager connMgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
            // Only TYPE_WIFI counts; mobile and other connection types give false even when
            // connected.
            if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                isWifiConn = true;
            }
        }
        return isWifiConn;
    }

    public static  int getAppCode(){
        int version = 0;
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            // Returns 0 if the package lookup fails.
            version = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static int getOSVersionCode(){
        return Build.VERSION.SDK_INT;
    }

    public static void goMarketStore(){
        String pkgName = AppActivity.getContext().getPackageName();

        final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(
                "https://play.google.com/store/apps/details?id=" + pkgName));

        // Check if Google Play is installed
        try {
            // Tries the Play Store app first by pinning its package. If it is not installed, the
            // same https URL opens in any other handler.
            AppActivity.getContext().startActivity(new Intent(intent).setPackage("com.android.vending"));
        } catch (android.content.ActivityNotFoundException anfe) {
            AppActivity.getContext().startActivity(intent);
        }
    }

    public static void doInstall(String filePath){
        try {
            // filePath is relative to the app's internal files directory, so "update/app.apk"
            // resolves to a file under getFilesDir().
            File apkFile = new File(mThisActivity.getFilesDir(), filePath);
            Log.i("[dev] apkFile = " + apkFile.getAbsolutePath());

            Intent intentApkInstall = new Intent(Intent.ACTION_VIEW);

            //api버전 24(7.0) 이상부터는 FileProvider 클래스로 패키지명을 사용하면된다
            Uri uri = null;

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            {
                intentApkInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                uri = Uri.fromFile(apkFile);
                intentApkInstall.setDataAndType(uri, "application/vnd.android.package-archive");
            }
            else
            {
                uri  = FileProvider.getUriForFile(mThisActivity, mThisActivity.getPackageName() + ".fileprovider" , apkFile);
                intentApkInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentApkInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intentApkInstall.setDataAndType(uri, "application/vnd.android.package-archive");

                List<ResolveInfo> resInfoList = mThisActivity.getPackageManager().queryIntentActivities(intentApkInstall, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    mThisActivity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
            // The activity finishes right after launching the installer. Any exception from
            // building or starting the intent is only logged.
            mThisActivity.startActivity(intentApkInstall);
            //어플을 완전히 대치할수 있도록 종료를 해준다
            mThisActivity.finish();
        }
        catch (Exception e)
        {
            Log.i("" + e);
        }
    }

    //남은용량 : 단위 MB
    public static long getRemainStorageSize (){

        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Multiplies before dividing: 1,000,000 free blocks of 4096 bytes give 4,096,000,000
        // bytes, which becomes 3906 after the two integer divisions.
        return (stat.getAvailableBlocksLong() * stat.getBlockSizeLong())/1024/1024;
    }

    public static String getBundleIdentifier() {
        try {
            return getContext().getPackageName();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOSVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        return "Android SDK: " + sdkVersion + " (" + release +")";
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case-sensitive. Manufacturer "acme" with model "acme x1" gives "Acme X1"
        // from the model alone, while model "X1" gives "Acme" + " " + "X1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    //cocos2d-x 에서 현재 어플 버전정보 요청
    public static String getAppVersion() {
        try {
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCountry()
    {
        return Locale.getDefault().getCountry();
    }

    public static int getTimeOffset(){
        // The raw offset is in milliseconds and ignores daylight saving, so a UTC+9 zone gives
        // 32,400,000.
        return TimeZone.getDefault().getRawOffset();
    }

    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            // The flag stays set across digits and punctuation until a letter appears, so "9mm
            // case" becomes "9Mm Case"; letters that are not first in a word are left as they are.
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }

    /**
     * 크라쉬틱스용 소스
     */

    public static void setSupportKeyForCrashlytics(String id){
        // The id is attached to later crash reports as the user id.
        FirebaseCrashlytics.getInstance().setUserId(id);
    }

    //FirebaseCrashlytics Record
    public static void addLogForCrashlytics(String logStr){
        // Adds a line to the custom log that is sent with the next report.
        FirebaseCrashlytics.getInstance().log(logStr);
    }

    /*****************************************************************
     * 구글 로그인 함수
     *****************************************************************/
    public static void googleSignIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result comes back through onActivityResult with RC_SIGN_IN.
        mThisActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public static void googleSignOut() {
        mGoogleSignInClient.signOut();
    }


    //TODO : TTS fuction///////////////////////////////////
    public static void initTTS(String langInfo)
    {
        // The activity is also the OnInitListener, so onInit runs for this engine and reads the
        // ttsLocale chosen below.
        ttsEngine = new TextToSpeech(AppActivity.mThisActivity, AppActivity.mThisActivity);
        triedEnginePackageNames = new ArrayList<String>();
        triedEnginePackageNames.add(ttsEngine.getDefaultEngine());

        android.util.Log.d(SPEECH_TAG, "default engine : " + ttsEngine.getDefaultEngine());

        // Only the language part of each tag is kept: "pt-BR" becomes Locale("pt") and "zh-Hans"
        // becomes Locale("zh").
        if(langInfo.equals("en-US"))
            ttsLocale = new Locale("en");
        else if(langInfo.equals("ja-JP"))
            ttsLocale = new Locale("ja");
        else if(langInfo.equals("ko-KR"))
            ttsLocale = new Locale("ko");
        else if(langInfo.equals("zh-Hans"))
            ttsLocale = new Locale("zh");
        //스페인어, 독어, 프랑스어, 포르투칼 브라질어 추가
        else if(langInfo.equals("es-MX"))
            ttsLocale = new Locale("es");
        else if(langInfo.equals("de-DE"))
            ttsLocale = new Locale("de");
        else if(langInfo.equals("fr-FR"))
            ttsLocale = new Locale("fr");
        else if(langInfo.equals("pt-BR"))
            ttsLocale = new Locale("pt");
        else {
            android.util.Log.e(SPEECH_TAG, "Unkown language detected : "+ langInfo);
            ttsLocale = Locale.getDefault();
        }
        android.util.Log.d(SPEECH_TAG, "locale : " + langInfo + "ttsLocale : " + ttsLocale.toString());
    }

    @Override
    public void onInit(int status) {
        boolean langSupported = false;
        android.util.Log.d(SPEECH_TAG, "OnInit - Status ["+status+"]");
        languages = new ArrayList<Locale>();

        if(status == TextToSpeech.SUCCESS)
        {
            android.util.Log.d(SPEECH_TAG, "Success!");
            try{
                int result = ttsEngine.isLanguageAvailable(ttsLocale);
                // isLanguageAvailable returns 0, 1 or 2 when the language, country or variant is
                // available and negative codes for missing data or no support, so >= 0 means
                // usable; setLanguage returns the same codes.
                if (result >= 0) {
                    android.util.Log.d(SPEECH_TAG, "available result" + Integer.toString(result) + "ttsEngine set Language : " + ttsLocale.toString());
                    int setResult = ttsEngine.setLanguage(ttsLocale);
                    android.util.Log.d(SPEECH_TAG, "ttsEngine set Language return value : " + Integer.toString(setResult));
                    if (setResult >= 0) {
                        langSupported = true;
                    }
                }

                if (langSupported == false) {
                    android.util.Log.d(SPEECH_TAG, "Language not supported. code : "+Integer.toString(result) + "for language : " + ttsLocale.toString());
                    //아직 시도하지 않은 다른 엔진으로 재시도
                    List<TextToSpeech.EngineInfo> engines = ttsEngine.getEngines();
                    // Picks the first installed engine not yet tried and builds a new TextToSpeech
                    // for it. Its onInit runs this check again, so engines are tried in turn until
                    // one supports the locale or none are left.
                    for(TextToSpeech.EngineInfo l : engines)
                    {
                        if(triedEnginePackageNames.contains(l.name))
                            continue;
                        ttsEngine = new TextToSpeech(mThisActivity, AppActivity.mThisActivity, l.name);
                        android.util.Log.d(SPEECH_TAG, "try with other engine : " + l.name);
                        triedEnginePackageNames.add(l.name);
                        break;
                    }
                    // Native code gets -1 for every failed attempt, including one that has just
                    // started another engine, so it can receive -1 and later 0.
                    onTTSInit(-1);
                } else {
                    onTTSInit(0);
                }

                // If a retry started above, ttsEngine already points at the new engine, so the
                // listener is set on that one.
                ttsEngine.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        android.util.Log.d(SPEECH_TAG, "Speech done");
                        onSpeechDone(utteranceId);
                    }

                    @Override
                    @Deprecated
                    public void onError(String utteranceId) {
                    }

                    @Override
                    public void onError(String utteranceId, int errorCode) {
                        android.util.Log.e(SPEECH_TAG, "Speech error");
                        onSpeechError(utteranceId);
                    }
                });
            }
            catch(Exception e) {
                android.util.Log.e(SPEECH_TAG, "TTS setLanguage Failed!");
                onTTSInit(-1);
            }
        } else {
            android.util.Log.e(SPEECH_TAG, "Initilization Failed!");
        }
    }

    public static void speech(String content) {
        // Pitch and rate are set before every utterance, so changes to the static values take
        // effect on the next call.
        ttsEngine.setPitch((float)pitch);
        ttsEngine.setSpeechRate((float)speed);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bundle bundle = new Bundle();
            bundle.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "");
            // QUEUE_FLUSH drops any speech still queued or playing. The id passed as the last
            // argument is what onDone and onError later receive.
            ttsEngine.speak(content, TextToSpeech.QUEUE_FLUSH, bundle, "MessageId" + Integer.toString(speechID++));
        }
        else {
            HashMap<String, String> hash = new HashMap<String,String>();
            hash.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId" + Integer.toString(speechID++));
            ttsEngine.speak(content, TextToSpeech.QUEUE_FLUSH, hash);
        }
    }

    public static void stopSpeech() {
        try {
            // A null engine, before initTTS has run, throws NullPointerException, which the
            // generic catch logs.
            ttsEngine.stop();
        } catch (IllegalArgumentException ex) {
            android.util.Log.e(SPEECH_TAG, "stopSpeech failed. IllegalArgumentException");
        } catch (Exception e) {
            android.util.Log.e(SPEECH_TAG, "stopSpeech failed. " + e.getClass().getName());
        }
    }

    public static void shutdown() {
        try {
            // Playing speech is stopped before shutdown; after that the engine cannot be used
            // until initTTS builds a new one.
            if(ttsEngine.isSpeaking())
                ttsEngine.stop();
            ttsEngine.shutdown();
        } catch (IllegalArgumentException ex) {
            android.util.Log.e(SPEECH_TAG, "shutdown failed. IllegalArgumentException");
        } catch (Exception e) {
            android.util.Log.e(SPEECH_TAG, "shutdown failed. " + e.getClass().getName());
        }
    }

    public native void onTTSInit(int result);
    public native void onSpeechDone(String utterenceId);
    public native void onSpeechError(String utterenceId);

    private void initSupportedLanguagesLollipop() {
        try {
            // getAvailableLanguages needs API 21; an exception leaves languages holding whatever
            // was added before it.
            for(Locale locale : ttsEngine.getAvailableLanguages()){
                android.util.Log.d(SPEECH_TAG, "supported locale : " + locale.toString());
                languages.add(locale);
            }
        } catch(Exception e) {}
    }
    private void initSupportedLanguagesLegacy() {
        for (Locale locale : Locale.getAvailableLocales()) {
            boolean langSupported = false;
            try {
                int isSupported = ttsEngine.isLanguageAvailable(locale);
                boolean hasVariant = (locale.getVariant() != null && (locale.getVariant()).length() > 0);
                boolean hasCountry = (locale.getCountry() != null && (locale.getCountry()).length() > 0);
                // A locale counts only when the result matches its own detail. A bare language
                // needs LANG_AVAILABLE, language plus country needs LANG_COUNTRY_AVAILABLE, and
                // any locale is accepted with LANG_COUNTRY_VAR_AVAILABLE, so en_US returning
                // LANG_AVAILABLE is rejected.
                if((!hasVariant && !hasCountry && (isSupported == TextToSpeech.LANG_AVAILABLE))
                        || (!hasVariant && hasCountry && (isSupported == TextToSpeech.LANG_COUNTRY_AVAILABLE))
                        || (isSupported == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE))

                    langSupported = true;

                android.util.Log.d(SPEECH_TAG, "TextToSpeech Engine isLanguageAvailable " + locale + " (supported=" + langSupported + ",res=" + isSupported + ", country=" + locale.getCountry() + ", variant=" + locale.getVariant() + ")");

                if (true == langSupported) {
                    languages.add(locale);
                    android.util.Log.d(SPEECH_TAG, "supported locale : " + locale.toString());
                }
            } catch (Exception e) {
                android.util.Log.e(SPEECH_TAG, "Error checking if language is available for TTS (locale=" + locale + "): " + e.getClass().getSimpleName() + "-" + e.getMessage());
            }
        }
    }

    public static void startVoiceRecord(String recordFilePath){
        // Does nothing before onCreate has created the recorder.
        if(null != mVoiceRecorder)
        {
            mVoiceRecorder.start(recordFilePath, 15000);
        }
    }

    public static void stopVoiceRecord(){
        Log.i("");
        //음성 녹음 중지
        if (null != mVoiceRecorder) {
            mVoiceRecorder.stop();
        }

        // Only an active offline recognition is finished here; the flag is cleared in either mode
        // so the recorder callback stops feeding audio.
        if(mbOnGoingSpeechRecognize) {
            if (true == mbIsOffline) {
                //tmp for the stop button
                mPocketSpinxSpeechRecognition.finishRecognizing(true);
            }
            mbOnGoingSpeechRecognize = false;
        }
    }

    public static void setDictionaryForPocketSphinx(String dictFile, String contentFile){
        Log.i("dev", "#dictFilePath : " + dictFile + ", #contentFilePath : " + contentFile);
        // The decoder is reset before the new paths are set, so the next recognition uses the new
        // dictionary and content files.
        PocketSpinxSpeechRecognition.resetDecoder();
        PocketSpinxSpeechRecognition.setDictionaryFilePath(dictFile);
        PocketSpinxSpeechRecognition.setSpeechContentFilePath(contentFile);
    }

    public static void requestSpeechRecognizeForWavFile(boolean bisOffline, String wavFilePath, String dictFile, String contentFile, String voice) {
        mbIsOffline = bisOffline;
        // Only the offline path does anything; with bisOffline false the call records the mode and
        // returns.
        if(true == mbIsOffline){
            if(null != mPocketSpinxSpeechRecognition){
                mPocketSpinxSpeechRecognition.requestSpeechRecognizeForWavFile(wavFilePath, dictFile, contentFile);
            }
        }
    }
    ///////////////////////////////////////////////
    // 보이스 인식 native 연결함수
    ///////////////////////////////////////////////
    public static native void onSpeechRecognizedResult(String result);
    public static native void onSpeechRecognizedError(String result);
    public static native void onAmplitude(int amplitude);
    //////////////////////////////////////////////////////////////////////////////////////

    //TODO : Android IAP ///////////////////////
    private PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            setCustomLog("#billingResult : " + billingResult.getResponseCode() + "," + billingResult.getDebugMessage());

            int responseCode = billingResult.getResponseCode();
            // A cancelled purchase is reported to native code as a failure with empty data.
            if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                setCustomLog("#purchase fail  : BillingClient.BillingResponseCode.USER_CANCELED");

                onPurchaseProduct(0, "", "");
            } else if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
                if (purchases != null) {
                    // Each purchase in the list gets its own onPurchaseProduct call, so a batch of
                    // several purchases produces several callbacks.
                    for (final Purchase purchase : purchases) {

                        // For a purchased item the original JSON and signature go to native code.
                        // An unacknowledged item is sent only from the acknowledgement callback,
                        // whatever response code that callback gets.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            setCustomLog("purchase success  : Purchase.PurchaseState.PURCHASED");

                            String signature = purchase.getSignature();
                            String purchaseJson = purchase.getOriginalJson();

                            setCustomLog("#purchase success  : signature = " + signature + ", purchaseJson = " + purchaseJson);

                            //after a successful payment, the payment request must be confirmed
                            if (purchase.isAcknowledged() == false) {
                                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                        new AcknowledgePurchaseResponseListener() {
                                            @Override
                                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                                setCustomLog("#purchase success  : acknowledgePurchase : " + billingResult.getResponseCode());

                                                onPurchaseProduct(1, purchaseJson, signature);
                                            }
                                        });
                            } else {
                                onPurchaseProduct(1, purchaseJson, signature);
                            }
                        } else {
                            try {
                                int status = purchase.getPurchaseState();
                                setCustomLog("#purchase pending?  : purchase status = " + status);
                                String signature = purchase.getSignature();
                                String purchaseJson = purchase.getOriginalJson();
                                setCustomLog("#purchase pending?  : signature = " + signature + ", purchaseJson = " + purchaseJson);
                            } catch (Exception e) {
                                setCustomLog("#purchase pending?  : exception = " + e);
                            }

                            // A pending purchase and any other state are both reported as a
                            // failure with empty data.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                //purchase pending
                                onPurchaseProduct(0, "", "");
                            } else {
                                //when status is one of UNSPECIFIED_STATE
                                onPurchaseProduct(0, "", "");
                            }
                        }
                    }
                } else {
                    int status = billingResult.getResponseCode();
                    setCustomLog("#purchase fail : status = " + status + ", purchases = " + purchases);
                    onPurchaseProduct(0, "", "");
                }
            }
            else{
                // Other response codes, and OK with an empty or null list, are only logged, and
                // native code gets no callback.
                setCustomLog("#purchase fail");
            }
        }
    };

    public static void querySkuDetail(String productIds) {

        Log.i("#skuIds : " + productIds );
        // Reports failure at once when the billing connection is not ready.
        if(false ==  mbReadyBillingClient) {

            onQueryProduct( 0, "", "" );
            return;
        }

        List<String> skuId = new ArrayList<>();
        // productIds is a '#'-separated list, so "a#b" gives [a, b]. String.split drops trailing
        // empty parts, so "a#b#" gives the same list.
        String splitProductsId[] = productIds.split("#");
        for (String id : splitProductsId) {
            skuId.add(id);
        }

        Log.i("#skuId : " + skuId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Queries subscription products only.
        params.setSkusList(skuId).setType(BillingClient.SkuType.SUBS);
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        Log.i("#skuId : responseCode = " + billingResult.getResponseCode() + ", debugMessage = " + billingResult.getDebugMessage() + ", skuDetailsList.size = " + (skuDetailsList != null ? skuDetailsList.size() : 0));

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size() > 0) {
                            Log.i("#skuDetail : " + skuDetailsList.toString());
                            String result = "";
                            for (SkuDetails item : skuDetailsList) {
                                // Each product's JSON is followed by '#', so two products give
                                // "json1#json2#". Each JSON piece is the form purchaseProduct
                                // takes.
                                result += item.getOriginalJson() +"#";
                            }
                            onQueryProduct(1, result, "");
                        } else {
                            onQueryProduct( 0, "", "" );
                        }
                    }
                });
    }

    //상품을 구매한다.
    public static void purchaseProduct(String skuDetailsJson) {

        if(false ==  mbReadyBillingClient) {
            onPurchaseProduct( 0, "", "" );
            return;
        }

        try {
            // Invalid JSON makes the SkuDetails constructor throw, and the catch turns that into a
            // failure report.
            SkuDetails skuDetails = new SkuDetails(skuDetailsJson);
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails).build();

            //구매 화면을 띄운다.
            BillingResult billingResult = mBillingClient.launchBillingFlow(mThisActivity, flowParams);
            // A non-OK launch result is only logged here and is not reported to native code.
            Log.i("#responseCode :" + billingResult.getResponseCode() + "," + billingResult.getDebugMessage());

            //구매 성공에 따른 처리는 mPurchasesUpdatedListener 에서 처리가 된다.
        } catch (Exception e) {
            Log.e("" + e);
            onPurchaseProduct( 0, "", "" );
        }
    }

    //구매 내역 복원
    public static void restorePurchase() {
        Log.i("#restorePurchase ");

        if(false ==  mbReadyBillingClient) {
            onRestorePurchase( 0, "", "" );
            return;
        }

        try {
            // Only subscription history is queried.
            mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener (){
                @Override
                public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesList) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (PurchaseHistoryRecord item : purchasesList) {
                            Log.i("#all : " + item.getSkus() + "," + item.getPurchaseTime() + "," + item.getOriginalJson());
                        }

                        //구매시간을 기준으로 내림차순 정렬한다.(최신 상품이 먼저 나오도록 처리)
                        Collections.sort(purchasesList, new Comparator<PurchaseHistoryRecord>() {
                            @Override
                            public int compare(PurchaseHistoryRecord obj1, PurchaseHistoryRecord obj2) {
                                // Comparing obj2 with obj1 puts the newest first, so purchase
                                // times 100, 300, 200 become 300, 200, 100.
                                return Long.compare(obj2.getPurchaseTime(), obj1.getPurchaseTime());
                            }
                        });

                        if(purchasesList.size() > 0) {
                            // Only the newest record is restored; an empty history is reported as
                            // a failure.
                            onRestorePurchase(1, purchasesList.get(0).getOriginalJson(), purchasesList.get(0).getSignature());
                        } else {
                            onRestorePurchase( 0, "", "" );
                        }
                    } else {
                        onRestorePurchase( 0, "", "" );
                    }
                }
            });
        } catch(Exception e) {
            Log.e("" + e);
            onRestorePurchase( 0, "", "" );
        }
    }

    //상품 보류 복원 (구글 플레이의 구독 관리 화면으로 이동함.)
    public static void restoreSubscriptionHold(String skuId) {
        Log.i("#skuId : " + skuId);
        // The sku and the package name go into the query string of the Play subscriptions page.
        final String url = String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s",
                skuId, mThisActivity.getApplicationContext().getPackageName());

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        mThisActivity.startActivity(intent);
    }

    //TODO : Android InAppUpdate ///////////////////////////////
    //확인된 앱 구버전을 최신버전으로 업그레이드 한다.
    public static void doInAppUpdate() {

        if(null == mAppUpdateInfo)
        {
            //결과 없으면 즉 현재버전이 최신버전이면 마켓 이동
            Log.i("#AppUpdateInfo : mAppUpdateInfo = null");
            goMarketStore();
        } else {
            try {
                Log.i("#AppUpdateInfo");
                // Any failure to start the immediate flow falls back to the store page. The flow
                // is started with request code INAPP_UPDATE_CODE.
                mAppUpdateManager.startUpdateFlowForResult(mAppUpdateInfo, AppUpdateType.IMMEDIATE, mThisActivity, INAPP_UPDATE_CODE);
            } catch (Exception e) {
                Log.e("#AppUpdateInfo : " + e);
                goMarketStore();
            }
        }
    }

    //인앱 체크용 함수
    void checkInAppUpdate() {
        //앱이 열려있을경우만 확인
        Task<AppUpdateInfo> appUpdateInfoTask = mAppUpdateManager.getAppUpdateInfo();

        Log.i("#AppUpdateInfo : request info");

        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo result) {
                Log.i("#AppUpdateInfo : success");
                Log.i("#AppUpdateInfo : result.updateAvailability() = " + result.updateAvailability());
                // Info is cached when an immediate update is available and allowed, or already in
                // progress. Nothing here clears it, so later calls use the last saved value.
                if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE  //업데이트 정보가지고
                        && result.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {   //우선 업데이트 타입과 판단될때

                    Log.i("#AppUpdateInfo : exist");

                    //결과 데이터 저장(업데이트 정보를 저장해놓고 필요시 즉시 업데이트 진행)
                    mAppUpdateInfo = result;
                }else if(result.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS )
                {
                    Log.i("#AppUpdateInfo : resume");
                    // An update that is already in progress is resumed right away from this
                    // callback.
                    mAppUpdateInfo = result;
                    //진행 중이던 인앱 업데이트 재개
                    doInAppUpdate();
                }
            }
        });
    }
    ////////////////////////////////////////////////////////////

    //show downloading
    //downLoading message
    //TODO : progress notification logic/////////////////////////////////////////////////////////////////////////////
    public static void showDownloadProgressNotification(String title, double progress, double total){
        // Does nothing while the activity is finishing.
        if(mThisActivity.isFinishing())
            return;

        // The first call only starts binding and its own progress values are dropped. Updates
        // appear from the first call after onServiceConnected has stored the service.
        if(null == mDownloadDisplayService){
            Intent intent = new Intent(mThisActivity, DownloadDisplayService.class);
            mThisActivity.bindService(intent, mDownloadDisplayServiceConnect, Context.BIND_AUTO_CREATE);
        } else {

            mDownloadDisplayService.showDownloadProgressNotification(title, progress, total);
        }
    }

    public static void showDecompressProgressNotification(String title, double progress, double total){
        if(mThisActivity.isFinishing())
            return;

        if(null == mDownloadDisplayService){
            Intent intent = new Intent(mThisActivity, DownloadDisplayService.class);
            mThisActivity.bindService(intent, mDownloadDisplayServiceConnect, Context.BIND_AUTO_CREATE);
        } else {
            mDownloadDisplayService.showDecompressProgressNotification(title, progress, total);
        }
    }

    public static void completeProgressNotification () {
        Log.i("#dev>");

        // Stops the foreground notification, unbinds and clears the reference, so the next
        // progress call binds again; does nothing if the service was never connected.
        if(null != mDownloadDisplayService){
            mDownloadDisplayService.stopForegroundService();
            mThisActivity.unbindService(mDownloadDisplayServiceConnect);
            mDownloadDisplayService = null;
        }
    }

    public static void errorProgressNotification (String message) {
        Log.i("#dev> message = " + message);

        if (null != mDownloadDisplayService) {
            mDownloadDisplayService.stopForegroundService();
            mThisActivity.unbindService(mDownloadDisplayServiceConnect);
            mDownloadDisplayService = null;

            // Only when a service was connected, a separate warning notification that the user can
            // dismiss is posted with the message as its title and id 100.
            NotificationCompat.Builder builder = DownloadDisplayService.createNotificationBuilder(mThisActivity);
            builder.setContentTitle(message);
            builder.setSmallIcon(android.R.drawable.stat_sys_warning);
            builder.setOngoing(false);
            builder.setAutoCancel(true);

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mThisActivity);
            notificationManager.notify(100, builder.build());
        }
    }

    public static void cancelProgressNotification (){
        Log.i("#dev>");

        if(null != mDownloadDisplayService){
            mDownloadDisplayService.stopForegroundService();
            mThisActivity.unbindService(mDownloadDisplayServiceConnect);
            mDownloadDisplayService = null;
        }
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 리소스 가지고 잇는지, Manifest 값 변경
     */
    public static boolean hasResource()
    {
        // Returns a compile-time constant.
        return HAS_RESOURCE;
    }

    public native void setCustomLog(String log);
    public native void onGoogleSignInDoneAndroid(String resultData);
    public native void onKakaoLoginDoneAndroid(String resultData);

    /**
     * In these callbacks result is 1 for success and 0 for failure, with empty data and signature
     * on failure.
     */
    public static native void onQueryProduct(int result, String data, String signature);
    public static native void onPurchaseProduct(int result, String data, String signature);
    public static native void onRestorePurchase(int result, String data, String signature);

    //사용자 카카오 톡 로그인 callback
    private class KakaoSessionCallback implements ISessionCallback {
        /**
         * Called once a login started by kakaoLogin opens the session; a failed open is only
         * logged.
         */
        @Override
        public void onSessionOpened() {
            Log.d("kakaoLogin","onSessionOpened");
            mThisActivity.requestMe();
        }

        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            Log.d("kakaoLogin","onSessionOpenFailed");
        }
    }
}
