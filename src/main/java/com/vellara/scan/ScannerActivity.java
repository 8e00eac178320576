/*
 * Ties a scanning connection to the screen: onStart builds the e_2 connection inside
 * previewContainer and registers this activity as its listener, and onStop releases it. The
 * connection reports back through three overloaded a() callbacks. State changes enable or disable
 * the scan button, errors may trigger a camera permission request, and result sets fill two
 * parallel lists that back the ListView. Tapping a row or receiving results picks an image for
 * previewImage through the two static bitmap helpers. The scanning flag and the button label are
 * kept in step by the click handler, showConnected, showDisconnected and the result callback.
 */
package com.vellara.scan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.solvilio.dataman.sdk.h_2;
import com.manateeworks.BarcodeScanner;
import c.f.a.a.a.b_2;
import c.f.a.a.a.e_2;

import java.util.ArrayList;
import java.util.HashMap;

public class ScannerActivity extends AppCompatActivity implements e_2.d_2, e_2.f_2, ActivityCompat.OnRequestPermissionsResultCallback {

    enum ConnectionType {
        MX, PHONE_CAMERA
    }

    /**
     * Set by a click that calls connection.e(), and cleared by the next stop click, a result set
     * or a connection state change; the button label is switched along with it.
     */
    boolean scanning;
    /**
     * Index of the highlighted row, or -1 for none; it indexes both results and resultMaps.
     */
    int selectedIndex = -1;

    ListView resultList;
    TextView statusText;
    RelativeLayout previewContainer;
    ImageView previewImage;
    Button scanButton;

    /**
     * resultMaps and results grow together, so ListView position n maps to results.get(n) in the
     * click handler; changing one list without the other breaks that lookup.
     */
    ArrayList<HashMap<String, String>> resultMaps;
    SimpleAdapter resultAdapter;
    ArrayList<b_2> results;
    e_2 connection;

    public ScannerActivity() {
        // Default device type
        ConnectionType type = ConnectionType.PHONE_CAMERA;
    }

    // Renders the result graphics over a copy of the given image; returns the original on failure
    private static Bitmap drawCodeOnBitmap(String data, Bitmap bitmap) {
        // Any exception thrown in the block leaves bitmap pointing at the original, so the caller
        // still gets an image, just without the overlay.
        try {
            c.e.a.c_2 renderer = c.e.a.c_2.e(data);
            renderer.a(bitmap.getHeight());
            renderer.b(bitmap.getWidth());

            // Canvas needs a mutable bitmap, so the overlay is drawn on a mutable copy and the
            // caller's bitmap is left unchanged.
            Bitmap b = bitmap.copy(bitmap.getConfig(), true);

            Canvas drawOverlay = new Canvas(b);
            renderer.a(drawOverlay);

            bitmap = b;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    // Renders the result graphics onto a new blank bitmap; returns null on failure
    private static Bitmap createCodeBitmap(String data, int width, int height) {
        Bitmap computedBitmap = null;
        try {
            c.e.a.c_2 renderer = c.e.a.c_2.e(data);
            renderer.a(height);
            renderer.b(width);

            // If previewImage has not been laid out yet, width or height is 0 and createBitmap
            // throws IllegalArgumentException; the catch then returns null, which clears the
            // ImageView.
            Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            Canvas drawOverlay = new Canvas(b);
            renderer.a(drawOverlay);

            computedBitmap = b;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return computedBitmap;
    }

    private void initConnection() {
        // A new connection is built on every onStart and tied to previewContainer; onStop calls
        // b() and f() on it.
        connection = e_2.a(this, 0, 0, previewContainer);
        connection.a((e_2.f_2) this);
        connection.a(true);
        connection.b(true);
        // This call comes after both listener registrations and the two flag settings.
        // onRequestPermissionsResult repeats the same call when the camera permission is granted
        // and the state is not h_2.Connected.
        connection.a((e_2.d_2) this);
    }

    @SuppressLint("SetTextI18n")
    private void showConnected() {
        Log.d(ScannerActivity.class.getSimpleName(), "onConnected");
        statusText.setText("已连接");
        statusText.setBackgroundResource(R.drawable.connection_status_bg);
        // This is the only place the button is enabled, so a scan can only be started after the
        // connection reports h_2.Connected.
        scanButton.setEnabled(true);
        BarcodeScanner.MWBgetLicenseString();
        // Resets the flag and the label so the next click takes the start branch.
        scanning = false;
        scanButton.setText("开始扫码");
        connection.a(e_2.g_2.C128, true, null);
        connection.a(e_2.g_2.C39, true, null);

    }

    @SuppressLint("SetTextI18n")
    private void showDisconnected() {
        Log.d(ScannerActivity.class.getSimpleName(), "onDisconnected");
        statusText.setText("Disconnected");
        statusText.setBackgroundResource(R.drawable.connection_status_bg_disconnected);
        scanButton.setEnabled(false);
        scanning = false;
        scanButton.setText("开始扫码");
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        resultList = findViewById(R.id.listResult);
        statusText = findViewById(R.id.tvStatus);
        previewContainer = findViewById(R.id.rlPreviewContainer);
        previewImage = findViewById(R.id.ivPreview);
        scanButton = findViewById(R.id.btnScan);
        // Stays disabled until showConnected runs.
        scanButton.setEnabled(false);

        scanButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                if (connection != null) {
                    // The flag decides the branch. When idle, the click clears the old preview and
                    // calls e(); when scanning, it calls g(). Either way the label is flipped to
                    // match.
                    if (!scanning) {
                        previewImage.setImageBitmap(null);
                        connection.e();
                        scanning = true;
                        scanButton.setText("停止扫码");
                    } else {
                        connection.g();
                        scanning = false;
                        scanButton.setText("开始扫码");
                    }
                } else
                    scanning = false;
            }
        });

        results = new ArrayList<>();
        resultMaps = new ArrayList<>();
        resultAdapter = new SimpleAdapter(this, resultMaps, android.R.layout.simple_list_item_2,
                new String[]{"resultText", "resultType"}, new int[]{android.R.id.text1, android.R.id.text2}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text1)).setTextSize(18.0f);
                ((TextView) view.findViewById(android.R.id.text1)).setTextColor(Color.WHITE);
                ((TextView) view.findViewById(android.R.id.text2)).setTextColor(Color.LTGRAY);
                // Rows are recycled through convertView, so the other branch must reset the
                // background. 255 * 0.3 = 76.5 truncates to alpha 76, giving a faint white
                // highlight.
                if (position == selectedIndex) {
                    view.setBackgroundColor(Color.argb((int) (255 * 0.3), 255, 255, 255));
                } else {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
                return view;
            }
        };
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                // Follows the same order as the result callback: an attached bitmap gets the
                // overlay drawn on a copy; otherwise the b() data alone is drawn on a blank bitmap
                // sized to previewImage; otherwise the preview is cleared.
                if (results.get(position).a() != null) {
                    previewImage.setImageBitmap(drawCodeOnBitmap(results.get(position).b(), results.get(position).a()));
                } else if (results.get(position).b() != null) {
                    previewImage.setImageBitmap(createCodeBitmap(results.get(position).b(), previewImage.getWidth(), previewImage.getHeight()));
                } else {
                    previewImage.setImageBitmap(null);
                }
                // Redraws the rows so the highlight moves to the tapped row.
                resultAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 12322 is the request code used by both requestPermissions calls in this class; results
        // with any other code are ignored.
        if (requestCode == 12322) {
            // An empty grantResults array, which Android delivers when the request is interrupted,
            // is handled as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (connection != null && connection.c() != h_2.Connected) {
                    connection.a((e_2.d_2) this);
                }
            } else {
                // This returns false once the user has chosen not to be asked again. In that case
                // no dialog is shown and the camera stays unavailable.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("需要打开摄像头权限");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Accepting the dialog requests again with the same code, so the
                            // outcome comes back into this method.
                            ActivityCompat.requestPermissions(ScannerActivity.this, new String[]{android.Manifest.permission.CAMERA}, 12322);
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create().show();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        initConnection();
    }

    @Override
    protected void onStop() {
        // b() is skipped when connection is null, but f() is called regardless. The empty catch
        // swallows any exception from it, including a NullPointerException when no connection
        // exists, so super.onStop() is still reached.
        if (connection != null) {
            connection.b();
        }
        try {
            connection.f();
        } catch (Exception e) {

        }
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void a(e_2 source, Throwable e) {
        // A null throwable is ignored. Only errors of type x.a_2 trigger the camera permission
        // request, and every non-null error then shows the disconnected state.
        if (e != null) {
            if (e instanceof com.solvilio.dataman.sdk.x.a_2) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 12322);
            }
            showDisconnected();
        }
    }

    @Override
    public void a(e_2 source) {
        // Only h_2.Connected and h_2.Disconnected are handled; any other state leaves the UI
        // unchanged.
        if (source.c() == h_2.Connected) {
            showConnected();
        } else if (source.c() == h_2.Disconnected) {
            showDisconnected();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void a(e_2 source, c.f.a.a.a.c_2 scanResultSet) {
        // Each result set replaces the previous list and preview rather than adding to them.
        selectedIndex = -1;
        results.clear();
        resultMaps.clear();
        previewImage.setImageBitmap(null);

        // Check if scan result have multiple results
        if (scanResultSet.b() != null && scanResultSet.b().size() > 0) {
            for (b_2 result : scanResultSet.b()) {
                if (result.e()) {
                    results.add(result);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("resultText", result.c());
                    // d() may be null, and in that case the row's type line shows the fallback
                    // label.
                    if (result.d() != null)
                        map.put("resultType", result.d().a());
                    else map.put("resultType", "UNKNOWN SYMBOLOGY");
                    resultMaps.add(map);
                    selectedIndex = resultMaps.size() - 1;
                } else {
                    // NO READ result
                    results.add(result);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("resultText", "NO READ");
                    map.put("resultType", "");
                    resultMaps.add(map);
                    selectedIndex = resultMaps.size() - 1;
                }

                // An item with neither a bitmap nor b() data clears the preview, even if an
                // earlier item had set one.
                if (result.a() != null) {
                    // Result carries its own image
                    previewImage.setImageBitmap(drawCodeOnBitmap(result.b(), result.a()));
                } else if (result.b() != null) {
                    // No image: render onto a blank bitmap
                    previewImage.setImageBitmap(createCodeBitmap(result.b(), previewImage.getWidth(), previewImage.getHeight()));
                } else {
                    previewImage.setImageBitmap(null);
                }
            }
        } else {
            // Otherwise show only the first result
            if (scanResultSet.a() > 0) {
                b_2 result = scanResultSet.a(0);
                if (result.e()) {
                    results.add(result);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("resultText", result.c());
                    if (result.d() != null)
                        map.put("resultType", result.d().a());
                    else map.put("resultType", "UNKNOWN SYMBOLOGY");
                    resultMaps.add(map);
                } else {
                    results.add(result);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("resultText", "NO READ");
                    map.put("resultType", "");
                    resultMaps.add(map);
                    selectedIndex = resultMaps.size() - 1;
                }

                // With a single row this is always 0. If the item has neither a bitmap nor b()
                // data, the preview stays cleared from the reset above.
                selectedIndex = resultMaps.size() - 1;
                if (result.a() != null) {
                    // Result carries its own image
                    previewImage.setImageBitmap(drawCodeOnBitmap(result.b(), result.a()));
                } else if (result.b() != null) {
                    // No image: render onto a blank bitmap
                    previewImage.setImageBitmap(createCodeBitmap(result.b(), previewImage.getWidth(), previewImage.getHeight()));
                }
            }
        }

        // A result set ends the scanning state, so the next click takes the start branch.
        scanning = false;
        scanButton.setText("开始扫码");
        // Called once, after both lists are rebuilt, so the ListView reads them in a consistent
        // state.
        resultAdapter.notifyDataSetChanged();
    }

}
