/*
 * Wraps a speech-recognition dialog as a single instance per live activity. The constructor
 * initialises the speech utility with the app id resource and wires the dialog to report to this
 * object. speechRecognition clears the previous session and shows the dialog. Partial results
 * reach onResult, getResult merges them by their "sn" field, and the joined text goes to callback
 * with code 0, while empty text and errors go with -1 and null. callback has to be set before any
 * result or error arrives.
 */
package god.dao.kw.speech;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeechManager implements RecognizerDialogListener, InitListener {
    private static final String TAG = SpeechManager.class.getSimpleName();

    private final Activity activity;
    private final RecognizerDialog recognizerDialog;
    private final Toast mToast;
    /**
     * Insertion order keeps segments in order of first arrival; a segment resent with the same sn
     * replaces its text in place.
     */
    private final HashMap<String, String> resultMap = new LinkedHashMap<>();
    public SpeechRecognizerCallback callback;
    public DialogInterface.OnDismissListener listener;
    /**
     * Last text delivered, used to drop repeated identical results.
     */
    private String lastResult = "";
    private final AtomicBoolean isEnd = new AtomicBoolean(true);

    public DialogInterface.OnDismissListener getListener() {
        return listener;
    }

    public void setListener(DialogInterface.OnDismissListener listener) {
        this.listener = listener;
        // Forwarded to the dialog so the caller hears when it is dismissed.
        recognizerDialog.setOnDismissListener(listener);
    }

    public interface SpeechRecognizerCallback {
        void onSpeechRecognizerCallback(int code, String result);
    }

    private static SpeechManager instance;

    private SpeechManager(Activity activity) {
        this.activity = activity;
        SpeechUtility.createUtility(activity.getApplicationContext(), "appid=" + activity.getString(R.string.app_id));
        recognizerDialog = new RecognizerDialog(activity, this);
        recognizerDialog.setListener(this);
        recognizerDialog.setParameter("asr_ptt", "0");
        mToast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
    }

    /**
     * The activity passed is kept until it is destroyed; until then later arguments are ignored.
     */
    public static synchronized SpeechManager getInstance(Activity activity) {
        // A new instance is built once the held activity is destroyed, so the dialog and toast
        // never belong to a dead activity.
        if (instance == null || instance.activity.isDestroyed()) {
            instance = new SpeechManager(activity);
        }
        return instance;
    }

    public void speechRecognition() {
        if (!isEnd.get()) {
            showTip(activity.getString(R.string.text_do_not_finish_deal));
            return;
        }
        // Cleared before showing the dialog so text from the previous session is not prepended.
        resultMap.clear();
        lastResult = "";
        recognizerDialog.show();
        showTip(activity.getString(R.string.text_begin));
    }

    @Override
    public void onInit(int code) {
        if (code != 0) {
            showTip("初始化失败，错误码：" + code);
        }
    }

    @Override
    public void onResult(RecognizerResult recognizerResult, boolean isLast) {
        String result = getResult(recognizerResult);
        // If a later callback brings the same text, ignoring case, it is not delivered a second
        // time.
        if (result.equalsIgnoreCase(lastResult)) {
            return;
        }
        lastResult = result;
        if(result.isEmpty()){
            callback.onSpeechRecognizerCallback(-1, null);
            isEnd.set(true);
            return;
        }
        isEnd.set(true);
        callback.onSpeechRecognizerCallback(0, result);
    }

    @Override
    public void onError(SpeechError error) {
        showTip(error.getPlainDescription(true));
        // After the toast, errors are reported to the caller as -1 with null text.
        callback.onSpeechRecognizerCallback(-1, null);
    }

    private void showTip(final String str) {
        mToast.setText(str);
        mToast.show();
    }

    private String getResult(RecognizerResult results) {
        String text = JsonParser.parseIatResult(results.getResultString());
        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        // optString yields "" rather than null for a missing field, so sn is null only when the
        // JSON failed to parse; the empty return then equals a fresh lastResult of "" and onResult
        // returns without calling back.
        if (sn == null) return "";
        resultMap.put(sn, text);
        StringBuilder resultBuffer = new StringBuilder();
        // For example, sn "1" with "hello" and sn "2" with " world" join to "hello world"; if sn
        // "2" is resent as " there", the result becomes "hello there".
        for (String key : resultMap.keySet()) {
            resultBuffer.append(resultMap.get(key));
        }
        return resultBuffer.toString();
    }
}
