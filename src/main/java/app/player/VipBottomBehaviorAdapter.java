/*
 * Builds a single footer row of optional links: account activation, gift giving, the auto-renew
 * protocol and the user protocol, plus a tip that can be toggled. setState stores the flags in one
 * BehaviorState, which getItem2 passes to the view holder. The holder reads the platform back from
 * the adapter it was given to pick texts and web pages for "vip" or "tv". Showing an entry reports
 * its exposure, and tapping reports the click and opens the matching page through VipRouter.
 */
package app.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.app.vip.router.VipRouter;

public class VipBottomBehaviorAdapter extends RenderableSection {
    /**
     * Null until setState is first called, which keeps the section empty; later calls reuse the
     * same instance.
     */
    private BehaviorState behaviorState;
    private String platform;
    private int viewType;

    static class BottomBehaviorViewHolder extends RecyclerAdapterBase.ViewHolderBase {
        /**
         * Kept to read the platform: at bind time for the protocol text, and at click time inside
         * the auto-renew listener.
         */
        private VipBottomBehaviorAdapter adapter;
        private View activateDivider;
        private TextView activateText;
        private Context context;
        private View giveDivider;
        private TextView giveText;
        private View monthlyDivider;
        private TextView monthlyText;
        private View protocolDivider;
        private TextView protocolText;
        private TextView vipDivider;
        private TextView vipTipText;

        BottomBehaviorViewHolder(View view, VipBottomBehaviorAdapter adapter) {
            super(view);
            this.activateText = (TextView) view.findViewById(R.id.text1);
            this.activateDivider = view.findViewById(R.id.view1);
            this.giveText = (TextView) view.findViewById(R.id.text2);
            this.protocolText = (TextView) view.findViewById(R.id.text3);
            this.protocolDivider = view.findViewById(R.id.view4);
            this.monthlyText = (TextView) view.findViewById(R.id.text4);
            this.giveDivider = view.findViewById(R.id.view3);
            this.vipTipText = (TextView) view.findViewById(R.id.text5);
            this.vipDivider = (TextView) view.findViewById(R.id.text6);
            this.context = view.getContext();
            this.adapter = adapter;
        }

        @Override
        public void bindData(Object data) {
            if (data instanceof BehaviorState) {
                BehaviorState state = (BehaviorState) data;
                bindActivate(state.monthCount);
                bindGiving(state.bonusCount);
                bindMonthly(state.autoRenew);
                // Platforms other than "vip" and "tv" leave the protocol text and its listener
                // untouched, so a recycled view keeps whatever was set before.
                if ("vip".equals(this.adapter.platform)) {
                    this.protocolText.setText(this.context.getString(R.string.vip_user_protocol));
                    this.protocolText.setOnClickListener(v -> {
                        VipReporter.reportProtocolClick();
                        VipReporter.reportOpenProtocolClick();
                        VipRouter.openVipWeb(v.getContext(), "https://www.videosite.example/blackboard/big-protocol.html");
                    });
                } else if ("tv".equals(this.adapter.platform)) {
                    this.protocolText.setText(this.context.getString(R.string.vip_tv_user_protocol));
                    this.protocolText.setOnClickListener(v -> {
                        VipReporter.reportProtocolClick();
                        VipReporter.reportOpenProtocolClick();
                        VipRouter.openVipWeb(v.getContext(), "https://www.videosite.example/blackboard/activity-EUwyVx-ou.html");
                    });
                }
                // The tip and its divider follow showProtocol on every bind, independent of the
                // platform.
                setVipTipVisible(state.showProtocol);
            }
        }

        private void setVipTipVisible(boolean visible) {
            if (visible) {
                this.vipDivider.setVisibility(View.VISIBLE);
                this.vipTipText.setVisibility(View.VISIBLE);
                return;
            }
            this.vipDivider.setVisibility(View.GONE);
            this.vipTipText.setVisibility(View.GONE);
        }

        private void bindActivate(int activate) {
            // Only an exact 1 shows the entry; 0, 2 or any other count hides it. Exposure is
            // reported on each bind that shows it.
            if (activate == 1) {
                this.activateText.setVisibility(View.VISIBLE);
                this.activateDivider.setVisibility(View.VISIBLE);
                this.activateText.setOnClickListener(v -> {
                    VipRouter.openVipWeb(this.itemView.getContext(), "https://member.videosite.example/mobile/activation");
                    VipReporter.reportVipActivateClick();
                    VipReporter.reportAdditionOneClick();
                });
                VipReporter.reportVipActivateShow();
                return;
            }
            this.activateText.setVisibility(View.GONE);
            this.activateDivider.setVisibility(View.GONE);
        }

        private void bindGiving(int giving) {
            // Same rule as activation: only a value of exactly 1 shows the giving entry and
            // reports its exposure.
            if (giving == 1) {
                this.giveText.setVisibility(View.VISIBLE);
                this.giveDivider.setVisibility(View.VISIBLE);
                this.giveText.setOnClickListener(v -> {
                    VipRouter.openVipWeb(this.itemView.getContext(), "https://member.videosite.example/mobile/giving");
                    VipReporter.reportVipGivingClick();
                    VipReporter.reportAdditionTwoClick();
                });
                VipReporter.reportVipGivingShow();
                return;
            }
            this.giveText.setVisibility(View.GONE);
            this.giveDivider.setVisibility(View.GONE);
        }

        private void bindMonthly(boolean auto) {
            // The auto-renew entry shares protocolDivider, so hiding it also hides that divider.
            if (auto) {
                this.monthlyText.setVisibility(View.VISIBLE);
                this.protocolDivider.setVisibility(View.VISIBLE);
                this.monthlyText.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                VipReporter.reportProtocolClick();
                                // For a platform other than "vip" or "tv", the click is only
                                // reported and no page opens.
                                if ("vip".equals(adapter.platform)) {
                                    VipRouter.openVipWeb(v.getContext(), "https://www.videosite.example/blackboard/big-protocol.html#monthly");
                                } else if ("tv".equals(adapter.platform)) {
                                    VipRouter.openVipWeb(v.getContext(), "https://www.videosite.example/blackboard/activity-M_UgW8wJE.html");
                                }
                            }
                        }
                );
                return;
            }
            this.monthlyText.setVisibility(View.GONE);
            this.protocolDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the footer's flags: monthCount drives the activation entry and bonusCount drives the
     * giving entry.
     */
    private class BehaviorState {
        int bonusCount;
        boolean autoRenew;
        boolean showProtocol;
        int monthCount;
    }

    public VipBottomBehaviorAdapter(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_list_item_vip_bottom_behavior, parent, false);
        // Protocol exposure is reported per created holder, not per bind, so recycling a holder
        // does not report it again.
        VipReporter.reportProtocolShow();
        return new BottomBehaviorViewHolder(view, this);
    }

    @Override
    public Object getItem2(int position) {
        return this.behaviorState;
    }

    /**
     * activateCount and bonusCount are kept only for "vip". For example, setState("tv", 1, 1,
     * true, false) stores 0 for both, so only the auto-renew and protocol entries can show.
     */
    public void setState(String platform, int activateCount, int bonusCount, boolean autoRenew, boolean showProtocol) {
        if (this.behaviorState == null) {
            this.behaviorState = new BehaviorState();
        }
        // Activation and giving entries only apply to the vip platform
        this.behaviorState.monthCount = "vip".equals(platform) ? activateCount : 0;
        this.behaviorState.bonusCount = "vip".equals(platform) ? bonusCount : 0;
        this.behaviorState.autoRenew = autoRenew;
        this.behaviorState.showProtocol = showProtocol;
        // Stored after the flags. The holder reads it back when binding, so a change takes effect
        // only on the next bind or, for the auto-renew link, on the next click.
        this.platform = platform;
    }

    @Override
    public int getCount5() {
        // Stays 1 from the first setState on, since nothing here sets the state back to null.
        return this.behaviorState != null ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return this.viewType;
    }
}
