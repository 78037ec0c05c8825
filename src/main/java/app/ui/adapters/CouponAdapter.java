package app.ui.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prideren.app.R;
import com.prideren.app.models.CouponModel;
import com.prideren.app.utilities.PaymentUtils;

import java.util.ArrayList;

/**
 * Adapter for the coupon list: each row shows the code and its description. A disabled coupon
 * adds its reason, and one whose minimum order is above the order value adds that minimum; both
 * are dimmed, yet still reach the listener, which decides what a tap does.
 */
public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponViewHolder> {

    private final ArrayList<CouponModel> coupons;
    private final float orderValue;
    private final OnCouponClickListener listener;

    public CouponAdapter(ArrayList<CouponModel> coupons, float orderValue, OnCouponClickListener listener) {
        this.coupons = coupons;
        this.orderValue = orderValue;
        this.listener = listener;
    }

    /**
     * Receives the row index of the tapped coupon.
     */
    public interface OnCouponClickListener {
        void onCouponClick(int position);
    }

    class CouponViewHolder extends RecyclerView.ViewHolder {
        TextView code, description;

        CouponViewHolder(View itemView) {
            super(itemView);
            code = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.value);
            itemView.setOnClickListener(v -> listener.onCouponClick(getBindingAdapterPosition()));
        }
    }

    @NonNull
    @Override
    public CouponViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_label_view, parent, false);
        return new CouponViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CouponViewHolder holder, int position) {
        CouponModel coupon = coupons.get(position);

        holder.code.setText(coupon.couponCode);

        String text = coupon.couponDescription == null ? "" : coupon.couponDescription;
        boolean belowMinimum = coupon.minOrderValue > orderValue;
        if (coupon.disabled) {
            if (!TextUtils.isEmpty(coupon.disabledReason)) {
                text += "\n" + coupon.disabledReason;
            }
        } else if (belowMinimum) {
            text += "\nApplicable on orders above " + PaymentUtils.formatPriceWithCode(coupon.minOrderValue, coupon.currency) + ".";
        }
        holder.description.setText(text.trim());
        holder.itemView.setAlpha(coupon.disabled || belowMinimum ? 0.5f : 1.0f);
    }
}
