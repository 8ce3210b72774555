/*
 * Shows rows of coin balances, building on CommonAdapter for list storage, row inflation and the
 * callback field. getLayoutId and getHolder tell the base class which layout to inflate and which
 * holder to wrap it in. onBindViewHolder here replaces the base binding with its own click
 * handling and display logic. setShowNum switches every row between real amounts and a masked
 * placeholder.
 */
package org.calvoro.ui.Adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

import java.math.BigDecimal;

import org.calvoro.DataTaskHelper.beans.AssetsBean;
import org.calvoro.common.NumberUtils;
import org.calvoro.messenger.AndroidUtilities;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.RecyclerView;

public class AssetsAccountAdapter extends CommonAdapter<AssetsBean> {

    /**
     * When false, amounts are masked and the USDT line is hidden; setting it does not rebind
     * anything, so rows change only when they are next bound.
     */
    private boolean showNum = true;

    /**
     * Icon size in pixels for 32dp, used as both width and height of the image resize request.
     */
    private int width = AndroidUtilities.dp(32);
    private int height = width;

    public void setShowNum(boolean showNum) {
        this.showNum = showNum;
    }

    public AssetsAccountAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChildHolder myViewHolder = (ChildHolder) holder;
        AssetsBean item = list.get(position);
        // Replaces the base class listener: only the item is passed to the callback, not the
        // position.
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.callback(list.get(position));
                }
            }
        });
        String icon = item.iconUrl;
        // Appends an image-resize query only to URLs with no existing query string, so a "?" is
        // never added twice; e.g. at 2x density the suffix asks for w_64,h_64.
        if (icon != null && !icon.contains("?")) {
            icon = icon + "?x-oss-process=image/resize,m_fill,w_" + width + ",h_" + height;
        }

        // The placeholder is set first so a recycled row does not show the previous coin's icon
        // while Glide loads.
        myViewHolder.icon.setImageResource(R.drawable.no_photo);
        Glide.with(context).load(icon).into(myViewHolder.icon);
        myViewHolder.name.setText(item.coin);
        if (showNum) {
            // The shown amount is balance plus frozen, e.g. 1.5 and 0.25 give 1.75, which is then
            // passed with 8 to NumberUtils.getPrettyNumber for display.
            BigDecimal balance = new BigDecimal(item.balance);
            BigDecimal frozen = new BigDecimal(item.frozen);
            String total = balance.add(frozen).toString();
            total = NumberUtils.getPrettyNumber(new BigDecimal(total), 8);
            myViewHolder.amount.setText(total);
            // INVISIBLE rather than GONE keeps the line's space, so row height stays the same
            // whether or not a USDT value exists.
            if (item.valueUSDT != null && item.valueUSDT.length() > 0) {
                myViewHolder.line_usdt.setVisibility(View.VISIBLE);
                myViewHolder.usdt_money.setText(item.valueUSDT);
            } else {
                myViewHolder.line_usdt.setVisibility(View.INVISIBLE);
            }
        } else {
            myViewHolder.line_usdt.setVisibility(View.INVISIBLE);
            myViewHolder.amount.setText("****");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_assets_account_layout;
    }

    @Override
    public MyViewHolder getHolder(View view) {
        return new ChildHolder(view);
    }

    class ChildHolder extends MyViewHolder {
        ImageView icon;
        TextView name;
        TextView amount;
        View line_usdt;
        TextView usdt_money;

        public ChildHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            icon = itemView.findViewById(R.id.icon);
            amount = itemView.findViewById(R.id.amount);
            line_usdt = itemView.findViewById(R.id.line_usdt);
            usdt_money = itemView.findViewById(R.id.usdt_money);
        }
    }
}
