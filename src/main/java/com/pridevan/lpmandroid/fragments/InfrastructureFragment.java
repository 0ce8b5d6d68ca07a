/*
 * Shows one infrastructure item's price and running costs and lets the user install it or adjust
 * its monthly investment. The item is either assigned to the public field beforehand or loaded in
 * onViewCreated from the "KEY_INFRASTRUCTURE_ITEM_ID" argument through GameEngine. onViewCreated
 * binds the controls and then calls updateView, which fills them from the item. The install button
 * and the seek bar write back to the item and refresh the labels. onDetach drops the item and two
 * control references.
 */
package com.pridevan.lpmandroid.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.activities.BaseActivity;
import com.pridevan.lpmandroid.controls.MessageBox;
import com.pridevan.lpmandroid.controls.ViewUtils;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.Infrastructure;

import junit.framework.Assert;

public class InfrastructureFragment extends Fragment
{
//region Fields

    public Infrastructure infrastructure;

//endregion

//region Controls
    private TextView nameLabel;
    private TextView initialCostLabel;
    private Button installButton;
    private TextView monthlyCostLabel;
    private TextView monthlyCostValue;
    private TextView visitorCostLabel;
    private TextView visitorCostValue;
    private TextView homeCostLabel;
    private TextView homeCostValue;
    private TextView monthlyInvestmentLabel;
    private SeekBar investmentSeekBar;
//endregion

    @Override
    public void onDetach()
    {
        super.onDetach();
        // The listeners built in updateView read this field only after an isAdded check, so
        // clearing it here does not reach them while the fragment is detached.
        this.infrastructure = null;
        this.investmentSeekBar = null;
        this.installButton = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView =  inflater.inflate(R.layout.fragment_infrastructure, container, false);

        // Replaces the root's layout params with wrap-content sizing and a control_margin margin
        // on every side.
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        int margin = (int)getResources().getDimension(R.dimen.control_margin);
        lp.setMargins(margin, margin, margin, margin);

        rootView.setLayoutParams(lp);

        return rootView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Controls are bound only while the fragment is attached. Otherwise nameLabel stays null
        // and updateView does nothing.
        if (isAdded())
        {
            this.nameLabel = (TextView) getView().findViewById(R.id.txt_name);
            Assert.assertNotNull(nameLabel);

            this.initialCostLabel = (TextView) getView().findViewById(R.id.txt_initial_cost);
            Assert.assertNotNull(initialCostLabel);

            this.installButton = (Button)getView().findViewById(R.id.btn_install);
            Assert.assertNotNull(this.installButton);

            this.monthlyCostLabel = (TextView)getView().findViewById(R.id.lbl_monthly_cost);
            Assert.assertNotNull(this.monthlyCostLabel);

            this.monthlyCostValue = (TextView)getView().findViewById(R.id.txt_monthly_cost);
            Assert.assertNotNull(this.monthlyCostValue);

            this.visitorCostLabel = (TextView)getView().findViewById(R.id.lbl_cost_visitor);
            Assert.assertNotNull(this.visitorCostLabel);

            this.visitorCostValue = (TextView)getView().findViewById(R.id.txt_cost_visitor);
            Assert.assertNotNull(this.visitorCostValue);

            this.homeCostLabel = (TextView)getView().findViewById(R.id.lbl_cost_home);
            Assert.assertNotNull(this.homeCostLabel);

            this.homeCostValue = (TextView)getView().findViewById(R.id.txt_cost_home);
            Assert.assertNotNull(this.homeCostValue);

            this.monthlyInvestmentLabel = (TextView)getView().findViewById(R.id.id_lbl_monthly_investment);
            Assert.assertNotNull(this.monthlyInvestmentLabel);

            this.investmentSeekBar = (SeekBar)getView().findViewById(R.id.seek_monthly_investment);
            Assert.assertNotNull(this.investmentSeekBar);
        }

        if (this.infrastructure == null && this.getArguments() != null)
        {
            // getLong returns 0 for a missing key, so 0 means no item. Loading also requires an
            // open database.
            long itemId = getArguments().getLong("KEY_INFRASTRUCTURE_ITEM_ID");
            if (itemId != 0 && LpmDatabase.isDatabaseOpen())
                this.infrastructure = GameEngine.getInstance().getInfrastructure(itemId);
        }

        updateView();
    }

    /**
     * Rebuilds every control from the item's current state, so it can be called again after any
     * change, as the install handler does. It needs the item and bound controls, and otherwise
     * does nothing.
     */
    public final void updateView()
    {
        if (isAdded() && infrastructure != null && nameLabel != null)
        {
            this.nameLabel.setText(infrastructure.getName());
            this.initialCostLabel.setText(AppUtils.formatCurrency(infrastructure.getInitialCost()));

            // The button is dimmed once the item is installed, and only a not-installed item gets
            // a click handler.
            ViewUtils.setEnabledAlpha(this.installButton, !this.infrastructure.isInstalled());
            if (!this.infrastructure.isInstalled())
            {
                this.installButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (isAdded())
                        {
                            // tryToInstall reports success. updateView runs before the message, so
                            // the dimmed button and seek bar already reflect the new state when
                            // the dialog appears.
                            boolean isInstalled = infrastructure.tryToInstall();
                            updateView();
                            if (isInstalled)
                            {
                                BaseActivity.trackLabel(
                                        BaseActivity.AnalyticsCategory.InGame,
                                        BaseActivity.AnalyticsEvent.InfrastructureInstalled,
                                        infrastructure.getName());
                                MessageBox.showInfo(getActivity(), getString(R.string.msg_infrastructure_installed));
                            }
                            else
                                MessageBox.showWarning(getActivity(), getString(R.string.msg_infrastructure_no_money));
                        }

                    }
                });
            }

            // Each cost row, label and value together, is shown only for a strictly positive
            // amount; zero or a negative amount hides both.
            if (this.infrastructure.getMonthCost().signum() > 0)
            {
                this.monthlyCostValue.setVisibility(View.VISIBLE);
                this.monthlyCostLabel.setVisibility(View.VISIBLE);
                this.monthlyCostValue.setText(AppUtils.formatCurrency(this.infrastructure.getMonthCost()));
            }
            else
            {
                this.monthlyCostValue.setVisibility(View.GONE);
                this.monthlyCostLabel.setVisibility(View.GONE);
            }

            if (this.infrastructure.getCostPerMatchWhenVisitor().signum() > 0)
            {
                this.visitorCostValue.setVisibility(View.VISIBLE);
                this.visitorCostLabel.setVisibility(View.VISIBLE);
                this.visitorCostValue.setText(AppUtils.formatCurrency(this.infrastructure.getCostPerMatchWhenVisitor()));
            }
            else
            {
                this.visitorCostValue.setVisibility(View.GONE);
                this.visitorCostLabel.setVisibility(View.GONE);
            }

            if (this.infrastructure.getCostPerMatchWhenHome().signum() > 0)
            {
                this.homeCostValue.setVisibility(View.VISIBLE);
                this.homeCostLabel.setVisibility(View.VISIBLE);
                this.homeCostValue.setText(AppUtils.formatCurrency(this.infrastructure.getCostPerMatchWhenHome()));
            }
            else
            {
                this.homeCostValue.setVisibility(View.GONE);
                this.homeCostLabel.setVisibility(View.GONE);
            }

            // The investment label and seek bar appear only for items whose profit kind is
            // RandomOnMonthlyInvestment.
            if (this.infrastructure.getProfitKind() == Infrastructure.ProfitKinds.RandomOnMonthlyInvestment)
            {
                this.monthlyInvestmentLabel.setVisibility(View.VISIBLE);
                this.investmentSeekBar.setVisibility(View.VISIBLE);
                // The maximum is set before the progress because SeekBar clamps progress to the
                // current maximum. intValue drops any fractional part of both amounts.
                this.investmentSeekBar.setMax(this.infrastructure.getMaxMonthInvestment().intValue());
                this.investmentSeekBar.setProgress(this.infrastructure.getMonthInvestment().intValue());
                this.investmentSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {
                        if (isAdded())
                        {
                            // Every progress change, including one not made by the user, stores
                            // the value through the one-argument setter and refreshes the label.
                            infrastructure.setMonthInvestment(AppUtils.intToBigDecimal(progress));
                            updateInvestmentLabel();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar)
                    {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar)
                    {
                        // The two-argument setter with true is called only once the drag ends,
                        // with the final position.
                        if (isAdded())
                            infrastructure.setMonthInvestment(AppUtils.intToBigDecimal(seekBar.getProgress()), true);
                    }
                });
                this.updateInvestmentLabel();

                // The investment can be changed only after the item is installed.
                ViewUtils.setEnabledAlpha(this.investmentSeekBar, this.infrastructure.isInstalled());
            }
            else
            {
                this.monthlyInvestmentLabel.setVisibility(View.GONE);
                this.investmentSeekBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * lbl_monthly_investment supplies the format pattern, and the formatted monthly investment is
     * its single argument. This needs a non-null infrastructure and a bound label.
     */
    private void updateInvestmentLabel()
    {
        this.monthlyInvestmentLabel.setText(
                String.format(
                        getString(R.string.lbl_monthly_investment),
                        AppUtils.formatCurrency(this.infrastructure.getMonthInvestment())
                )
        );
    }
}
