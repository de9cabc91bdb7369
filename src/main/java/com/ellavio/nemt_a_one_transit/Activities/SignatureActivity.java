/*
 * Collects a finger-drawn signature for one trip leg and records it. onCreate copies the trip's
 * intent extras into fields and wires the clear and save buttons. Save turns the pad into a
 * grayscale PNG and Base64 text. It then posts it to the driver_schedule endpoint or, with no
 * network and offline mode "1", writes it to the local trip store and closes. The trip model comes
 * from CallDetailSingleton when the activity is constructed, so it must be set before this screen
 * starts.
 */
package com.ellavio.nemt_a_one_transit.Activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavio.nemt_a_one_transit.DataBase.NEMTCloudDBHandler;
import com.ellavio.nemt_a_one_transit.DataModels.RGBtoGRAY;
import com.ellavio.nemt_a_one_transit.DataModels.SchedualListMangerDataModel.SchedualObjectDataModel;
import com.ellavio.nemt_a_one_transit.R;
import com.ellavio.nemt_a_one_transit.SingletonClasses.CallDetailSingleton;
import com.ellavio.nemt_a_one_transit.WebserviceManger.AsyncHttpClient;
import com.ellavio.nemt_a_one_transit.WebserviceManger.AsyncHttpResponseHandler;
import com.ellavio.nemt_a_one_transit.WebserviceManger.RequestParams;
import com.ellavio.nemt_a_one_transit.fcm.UserSessionManager;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Takes the patient's signature after a pick-up ("Pick") or a drop ("Drop") and sends it to the
 * server, or keeps it with the trip in the local store when the driver works offline.
 */
public class SignatureActivity extends Activity {
    private SignaturePad signaturePad;
    /**
     * Status picks the leg: "Pick" means pick-up, and any other value is handled as a drop. Each
     * field is null when the starting intent lacks that extra.
     */
    private String milage, Comments, DriverId, DomainUrl, TripId, Status;
    private final AsyncHttpClient asHclient = new AsyncHttpClient();
    /**
     * Read once at construction, so a trip placed in the singleton after this activity exists is
     * not seen.
     */
    private final SchedualObjectDataModel schedualObjectDataModel = CallDetailSingleton.getInstance().getSchedualObjectDataModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_signature);
        milage = getIntent().getStringExtra("milage");
        Comments = getIntent().getStringExtra("Comments");
        DriverId = getIntent().getStringExtra("DriverId");
        DomainUrl = getIntent().getStringExtra("DomainUrl");
        TripId = getIntent().getStringExtra("TripId");
        Status = getIntent().getStringExtra("Status");
        ((TextView) findViewById(R.id.tv_trip_user)).setText(getIntent().getStringExtra("trip_user"));
        ((TextView) findViewById(R.id.tv_picklocation)).setText(getIntent().getStringExtra("picklocation"));
        ((TextView) findViewById(R.id.tv_pck_time)).setText(getIntent().getStringExtra("pck_time"));

        signaturePad = new SignaturePad(this);
        ((FrameLayout) findViewById(R.id.signaturePad)).addView(signaturePad);
        findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signaturePad.clear();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // signed only becomes true on a drag, so a single tap with no movement still
                // counts as unsigned.
                if (!signaturePad.signed) {
                    Toast.makeText(SignatureActivity.this, "Please sign first", Toast.LENGTH_LONG).show();
                    return;
                }
                Bitmap gray = new RGBtoGRAY().toGrayscale(signaturePad.getBitmap());
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // PNG is lossless and ignores the quality argument.
                gray.compress(Bitmap.CompressFormat.PNG, 100, png);
                // NO_WRAP keeps the Base64 text on one line, so no newlines land inside the posted
                // form value.
                String base64 = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
                // With no network and offline mode not "1", the click does nothing and the screen
                // stays open.
                if (SchedualDetailActivity.isInternetAvailable(SignatureActivity.this)) {
                    sendSignature(base64);
                } else if (new UserSessionManager().getmsg(SignatureActivity.this, "offlinemode").equalsIgnoreCase("1")) {
                    storeSignature("offline", base64);
                    finish();
                }
            }
        });
    }

    /**
     * Posts the signature as a form on the shared client with URL encoding off. The reply must be
     * JSON with a "status" field. Only "true" (any case) closes the screen; any other status shows
     * a retry toast and keeps the drawing so save can be tapped again.
     */
    private void sendSignature(final String base64) {
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", "signature");
        params.put("driverID", DriverId);
        params.put("tripID", TripId);
        // Example: Status "Pick" sends the image as signature1, while "Drop" or any other value
        // sends it as signature2.
        params.put(Status.equals("Pick") ? "signature1" : "signature2", base64);
        asHclient.post("https://" + DomainUrl + "/android/driver_schedule.php?", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // A reply that is not JSON, or has no status, throws here and is only logged,
                    // leaving the screen open with no message.
                    String response = new String(responseBody, "UTF-8");
                    Log.d("Webservices", response);
                    if (new JSONObject(response).getString("status").equalsIgnoreCase("true")) {
                        if (new UserSessionManager().getmsg(SignatureActivity.this, "offlinemode").equalsIgnoreCase("1")) {
                            // Keeps the offline store in step with the server. Mode "online" makes
                            // a drop delete the trip locally instead of rewriting it.
                            storeSignature("online", base64);
                        }
                        finish();
                    } else {
                        Toast.makeText(SignatureActivity.this, "Signature not saved. Try again!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network or HTTP failures keep the screen open so the driver can retry.
                Toast.makeText(getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                error.printStackTrace(System.out);
            }
        });
    }

    /** Records the signed pick-up or drop in the local trip store, as the caller does without a signature. */
    private void storeSignature(String mode, String base64) {
        String currentDateandTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        NEMTCloudDBHandler dbh = new NEMTCloudDBHandler(this);
        // Four outcomes: a pick-up writes status "6" with the signature, and an offline drop
        // writes status "4". An online drop deletes the trip, or its whole cluster when cluster_id
        // names one.
        if (Status.equals("Pick")) {
            dbh.UpdateDBTripPickStatus("6", TripId, schedualObjectDataModel.cluster_id, schedualObjectDataModel.drp_add, milage, mode, currentDateandTime, Comments, schedualObjectDataModel.pck_add, base64);
        } else if (mode.equals("offline")) {
            dbh.UpdateDBTripDropStatus("4", TripId, schedualObjectDataModel.cluster_id, schedualObjectDataModel.drp_add, mode, currentDateandTime, milage, schedualObjectDataModel.pck_add, base64);
        } else if (schedualObjectDataModel.cluster_id.isEmpty() || schedualObjectDataModel.cluster_id.equalsIgnoreCase("0")) {
            dbh.DeleteDBTrip(TripId);
        } else {
            dbh.DeleteDBClusterTrip(schedualObjectDataModel.cluster_id);
        }
    }

    /** The pad the patient signs with a finger. */
    static class SignaturePad extends View {
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Set by the first drag, read by the save button, and cleared only by clear().
         */
        boolean signed;

        SignaturePad(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Every ACTION_DOWN starts a new sub-path on the one shared Path, so separate
                // strokes are not joined by a line.
                path.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                path.lineTo(event.getX(), event.getY());
                signed = true;
            }
            invalidate();
            // Returning true for ACTION_DOWN too is what makes the view receive the MOVE events
            // that follow.
            return true;
        }

        void clear() {
            path.reset();
            signed = false;
            invalidate();
        }

        Bitmap getBitmap() {
            // Math.max guards against a pad that has not been laid out, because createBitmap
            // throws on a zero width or height; such a pad yields a 1x1 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            // draw rather than onDraw, so the white background is painted under the strokes.
            draw(new Canvas(bitmap));
            return bitmap;
        }
    }
}
