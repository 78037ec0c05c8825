/*
 * Lets the user choose a coupon for an order and returns the chosen code to the calling screen as
 * the "coupon_code" extra with RESULT_OK. onCreate reads the order value and user id from the
 * launching intent, binds the views, and then starts FetchCouponCodes. That task requests the
 * coupon list over HTTP in the background and parses the JSON with Gson. Its callback hides the
 * progress indicator and then either shows the list through CouponAdapter or reveals the
 * no-coupons text. A code can also be typed in by hand; it is trimmed and upper-cased before it is
 * returned.
 */
package com.prideren.app.activities.payment;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prideren.app.R;
import com.prideren.app.models.CouponModel;

import app.ui.adapters.CouponAdapter;
import base.BaseActivity;
import base.BaseAsyncTask;
import app.dialog.DialogBuilder;

import java.lang.reflect.Type;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;

public class ApplyCouponActivity extends BaseActivity {
    TextInputEditText couponCodeInput;
    RecyclerView listView;
    CircularProgressIndicator progressView;

    CouponAdapter couponAdapter;

    /**
     * Stays 0 when the intent has no "order_value" extra. The same value goes both to the adapter
     * and to the server query.
     */
    float orderValue = 0f;
    String userId = null;

    private void showCoupons(final ArrayList<CouponModel> coupons) {
        couponAdapter = new CouponAdapter(coupons, orderValue, new CouponAdapter.OnCouponClickListener() {
            @Override
            public void onCouponClick(int position) {
                // The position indexes the same list that was handed to the adapter, so the tapped
                // row maps straight to its coupon.
                CouponModel coupon = coupons.get(position);

                // A disabled coupon shows its reason in a dialog, and the screen stays open
                // without setting a result.
                if (coupon.disabled) {
                    DialogBuilder.showInfo(getBaseActivity(), coupon.disabledReason);
                    return;
                }

                Intent resultData = new Intent();
                resultData.putExtra("coupon_code", coupon.couponCode);
                setResult(RESULT_OK, resultData);
                finish();
            }
        });

        listView.setAdapter(couponAdapter);
    }

    @Override
    public void setupListeners() {
        super.setupListeners();

        findViewById(R.id.apply_coupon_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field shows a prompt and keeps the screen open with no result set.
                if (TextUtils.isEmpty(couponCodeInput.getText())) {
                    DialogBuilder.showInfo(getBaseActivity(), "Enter a valid coupon code.");
                    return;
                }

                Intent resultData = new Intent();
                // For example, " save10 " is returned as "SAVE10".
                resultData.putExtra("coupon_code", couponCodeInput.getText().toString().trim().toUpperCase());
                setResult(RESULT_OK, resultData);
                finish();
            }
        });
    }

    @Override
    public void findViews() {
        super.findViews();

        progressView = findViewById(R.id.progress_view);
        progressView.setVisibility(View.GONE);

        couponCodeInput = findViewById(R.id.coupon_code_input);

        listView = findViewById(R.id.list_view);
        listView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_apply_coupon);
        setupToolbar(R.id.app_toolbar, "Apply Coupon", true);

        orderValue = getIntent().getFloatExtra("order_value", orderValue);
        userId = getIntent().getStringExtra("user_id");

        setToolbarTitle("Apply Coupon");

        // findViews must run first because loadData shows progressView and setupListeners reads
        // couponCodeInput. Calling them in another order would touch unbound views.
        findViews();
        loadData();
        setupListeners();

        // The light status bar flag is only available from API 23 (M) onward, so older versions
        // skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public void loadData() {
        super.loadData();

        progressView.setVisibility(View.VISIBLE);

        new FetchCouponCodes(this)
                .setOrderValue(orderValue)
                .setUserId(userId)
                .setCallback(new BaseAsyncTask.Callback() {
                    @Override
                    public void onSuccess(Object response) {
                        // This is an unchecked cast of the list that FetchCouponCodes passes to
                        // notifySuccess.
                        handleCoupons((ArrayList<CouponModel>) response);
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        progressView.setVisibility(View.GONE);
                        DialogBuilder.showInfo(getBaseActivity(), "Unable to display coupon codes at the moment. Please try later or contact support.");
                        findViewById(R.id.no_coupon_text).setVisibility(View.VISIBLE);
                    }

                    public void handleCoupons(ArrayList<CouponModel> coupons) {
                        progressView.setVisibility(View.GONE);

                        // Gson returns null for an empty or literal "null" body. Both that case
                        // and an empty list show the no-coupons text instead of an empty list.
                        if (coupons == null || coupons.size() == 0) {
                            findViewById(R.id.no_coupon_text).setVisibility(View.VISIBLE);
                            return;
                        }

                        findViewById(R.id.no_coupon_text).setVisibility(View.GONE);
                        showCoupons(coupons);
                    }
                })
                .execute(new Void[0]);

    }

    /**
     * Runs the coupon request off the main thread and reports an outcome code to the callback. It
     * reports 1 for a 400 with a body, 2 for an exception, 3 when the context is gone, and
     * otherwise the raw HTTP status.
     */
    static class FetchCouponCodes extends BaseAsyncTask {
        private int responseCode = 0;
        private String errorMessage = null;

        private ArrayList<CouponModel> coupons;
        private float orderValue;
        private String userId;

        public FetchCouponCodes(Context context) {
            super(context);
        }

        protected Boolean fetchCoupons(Void... params) {
            try {
                OkHttpClient client = new OkHttpClient();
                // The float is appended in Java form, so an order value of 250 is sent as "250.0".
                String couponsUrl = "https://app.example/api/external/user/coupons?userId=" + userId + "&orderValue=" + orderValue;

                Request request = new Request.Builder()
                        .url(couponsUrl)
                        .build();

                Response response = client.newCall(request).execute();
                responseCode = response.code();
                ResponseBody responseBody = response.body();

                // Only a 200 with a body counts as success. The body is read once into json
                // because its stream cannot be read a second time.
                if (responseCode == 200 && responseBody != null) {
                    String json = responseBody.string();
                    Log.e("Response", json);

                    Type couponType = new TypeToken<ArrayList<CouponModel>>() {
                    }.getType();
                    coupons = new Gson().fromJson(json, couponType);
                    return true;
                } else if (responseCode == 400 && responseBody != null) {
                    errorMessage = responseBody.string();
                    // Replacing 400 with 1 marks a rejection that came with a server message,
                    // which handleResult then shows in a dialog.
                    responseCode = 1;
                    return false;
                }
                // Any other status falls through to return false with the raw HTTP code kept in
                // responseCode.
                response.close();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().setCustomKey("Coupon Code", "All");
                FirebaseCrashlytics.getInstance().recordException(e);

                e.printStackTrace();
                // Code 2 marks a network or parsing failure, and the exception is also recorded in
                // Crashlytics.
                responseCode = 2;
            }
            return false;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchCoupons((Void[]) params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Before the fetch starts, this sets the process-wide default CookieHandler to a
            // manager that accepts all cookies. It replaces whatever default was set earlier.
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        }

        @Override
        protected void onPostExecute(Object response) {
            // doInBackground returns a Boolean, so this cast matches what fetchCoupons produces.
            handleResult((Boolean) response);
        }

        protected void handleResult(Boolean success) {

            super.onPostExecute(success);

            // If the context held by the base task is gone, failure code 3 is reported and no
            // dialog is attempted.
            Context context = (Context) contextReference.get();
            if (context == null) {
                notifyError(3);
                return;
            }

            // errorMessage is set only on a 400, so other failures show no server dialog here; the
            // caller's onFailure still shows its own message.
            if (!success) {
                if (errorMessage != null)
                    DialogBuilder.showInfo(((BaseActivity) context), errorMessage);

                notifyError(responseCode);
                return;
            }

            notifySuccess(coupons);
        }

        /**
         * Returns this so the calls can be chained. It must be called before execute, since the
         * background step reads the field.
         */
        public FetchCouponCodes setOrderValue(float value) {
            orderValue = value;
            return this;
        }

        /**
         * Like setOrderValue, this must be set before execute. It is sent as the userId query
         * parameter.
         */
        public FetchCouponCodes setUserId(String value) {
            userId = value;
            return this;
        }
    }
}
