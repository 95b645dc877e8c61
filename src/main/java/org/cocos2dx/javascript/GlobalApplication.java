/*
 * Decides at each process start whether AdjustExt.initAdjust runs, based on the "adSwitch" value
 * in the "AppPrefs" preferences. A stored "1", or the string resource at a_2.b equal to "1",
 * initializes at once. A missing value triggers verifyRequest, which posts the package name from a
 * background thread and turns the reply into "1" or "0". saveAdSwitch stores that outcome on the
 * main thread and initializes when it is "1", so later launches skip the request; any other stored
 * value leaves initialization off.
 */
package org.cocos2dx.javascript;

import D.a_2;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Adjust 只在Application类中初始化一次（如果你的应用不走这个类，在第一个activity的onCreate中初始化也可以）
        initAdSdk();
    }





    private void initAdSdk() {

        SharedPreferences prefs = getSharedPreferences("AppPrefs", MODE_PRIVATE);
        // The default "null" is a literal string, not a null reference, so the equals calls below
        // cannot throw; it marks that no decision has been stored yet.
        AdjustExt.adSwitch = prefs.getString("adSwitch", "null");
        // This override changes only the in-memory field; nothing is written back to preferences
        // here.
        if(getString(a_2.b).equals("1"))
        {
            AdjustExt.adSwitch = "1";
        }

        if(AdjustExt.adSwitch.equals("null")){
            //调用接口
            verifyRequest();
        }else if(AdjustExt.adSwitch.equals("1")){
            AdjustExt.initAdjust(this);
        }
    }
    /**
     * Worker-thread results come through here so that saveAdSwitch and initAdjust always run on
     * the main looper.
     */
    private void runOnUiThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // 如果当前线程是主线程，则直接执行操作。
            action.run();
        } else {
            // 如果当前线程不是主线程，使用Handler提交操作。
            new Handler(Looper.getMainLooper()).post(action);
        }
    }
    /**
     * Keeps the shared AdjustExt.adSwitch field and the stored copy in step; apply writes
     * asynchronously, but the field is set before initialization is checked.
     */
    private void saveAdSwitch(String value) {
        SharedPreferences prefs = getSharedPreferences("AppPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        AdjustExt.adSwitch = value;
        // 保存 "adSwitch" 值
        editor.putString("adSwitch", value);
        editor.apply();
        // 重新检查 "adSwitch" 值并相应地初始化广告
        if (AdjustExt.adSwitch.equals("1")) {
            AdjustExt.initAdjust(this);
        }
    }
    private void verifyRequest() {
        try {

            String encodedUrl = "aHR0cHM6Ly9oZXUubmptYWhobGNwcXYueHl6L2NoZWNrdnA=";
            // The request target is kept Base64-encoded and decoded at runtime with the platform
            // decoder.
            String url = new String(Base64.decode(encodedUrl, Base64.DEFAULT));

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("p", getPackageName());
            String body = jsonObject.toString();
            // The network call runs off the main thread, and every outcome hands exactly one
            // saveAdSwitch call back through runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String content = null;
                    try {
                        content = HttpRequest.get(url, body);
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                saveAdSwitch("1");
                            }
                        });

                        e.printStackTrace();
                        return;
                    }

                    if (content != null) {
                        try {
                            // Strips one pair of enclosing quotes and unescapes \" so a JSON
                            // object sent as a quoted string still parses, e.g. "{\"code\":0}"
                            // becomes {"code":0}.
                            if (content.startsWith("\"") && content.endsWith("\"")) {
                                content = content.substring(1, content.length() - 1);
                            }
                            content = content.replace("\\\"", "\"");
                            JSONObject jsonObject = new JSONObject(content);
                            int code = jsonObject.getInt("code");

                            if (code == 0) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                double ratio = data.getDouble("r");
                                final String value;
                                // Math.random returns values in [0,1), so r=0.3 yields "1" about
                                // 30% of the time, r<=0 always yields "0" and r>=1 always yields
                                // "1"; the result is stored, so a device keeps its draw.
                                if (Math.random() < ratio) {
                                    value = "1";
                                } else {
                                    value = "0";
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        saveAdSwitch(value);
                                    }
                                });
                            } else {
                                // A nonzero code also stores "1".
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        saveAdSwitch("1");
                                    }
                                });

                            }
                        } catch (JSONException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    saveAdSwitch("1");
                                }
                            });

                            e.printStackTrace();
                        } catch (Exception e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    saveAdSwitch("1");
                                }
                            });

                            e.printStackTrace();
                        }
                    } else {
                        // A null reply defaults to "1" as well.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                saveAdSwitch("1");
                            }
                        });
                    }
                }
            }).start();

        } catch (Exception e) {
            // Only failures before the thread starts land here; nothing is stored, so the next
            // launch sends the request again.
            e.printStackTrace();
        }
    }

}
