/*
 * Presents the "more" menu: profile, help, network, withdrawal history, joining bonus,
 * leaderboard, share and logout. Each entry is a row layout, an icon button and a label. bindViews
 * registers the fragment as the click listener on all of them, and onClick matches the clicked
 * view by reference to an action. Most entries open an activity. Share builds a plain-text chooser
 * intent with the user's referral code. Logout asks for confirmation, then clears the stored
 * preferences and restarts at LoginActivity in a fresh task.
 */
package com.belrozo.app.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrozo.app.Activities.HelpAndSupportActivity;
import com.belrozo.app.Activities.JoiningBonusActivity;
import com.belrozo.app.Activities.LeaderBoardActivity;
import com.belrozo.app.Activities.LoginActivity;
import com.belrozo.app.Activities.NetworkActivity;
import com.belrozo.app.Activities.ProfileActivity;
import com.belrozo.app.Activities.WithdrawalHistoryActivity;
import com.belrozo.app.CommonClasses.UserPrefs;
import com.belrozo.app.R;

public class MoreFragment extends Fragment implements View.OnClickListener{
    /**
     * Row layouts, buttons and labels are only compared by reference in onClick and never read
     * otherwise.
     */
    private LinearLayout profileLayout;
    private LinearLayout helpLayout;
    private LinearLayout networkLayout;
    private LinearLayout withdrawalHistoryLayout;
    private LinearLayout logoutLayout;
    private LinearLayout shareLayout;
    private LinearLayout joiningBonusLayout;
    private LinearLayout leaderBoardLayout;

    private ImageButton profileButton;
    private TextView profileText;
    private ImageButton withdrawalHistoryButton;
    private TextView withdrawalText;
    private ImageButton helpButton;
    private TextView helpText;
    private ImageButton networkButton;
    private TextView networkText;
    private ImageButton logoutButton;
    private TextView logoutText;
    private ImageButton shareButton;
    private TextView shareText;
    private ImageButton joiningBonusButton;
    private TextView joiningBonusText;
    private ImageButton leaderBoardButton;
    private TextView leaderBoardText;


    /**
     * Shows a non-cancelable dialog, so the user has to choose Yes or No; tapping outside or
     * pressing Back does not dismiss it.
     */
    private void showLogoutDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Are you sure want to Logout ?")
                .setIcon(android.R.drawable.ic_menu_close_clear_cancel)
                .setCancelable(false)
                .setTitle("Logging out")
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing this preferences file removes every value it holds in one edit.
                        // apply commits it in memory at once and writes it to disk in the
                        // background.
                        SharedPreferences aSharedPreferences=getActivity().getSharedPreferences("DreamApps",Context.MODE_PRIVATE);
                        aSharedPreferences.edit().clear().apply();
                        Intent aIntent=new Intent(getActivity(),LoginActivity.class);
                        // NEW_TASK together with CLEAR_TASK starts LoginActivity as the root of a
                        // new task and removes the current task's activities, so Back cannot
                        // return to the logged-in screens.
                        aIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(aIntent);
                        // Finishes the hosting activity as well, so it is not left running after
                        // the task switch.
                        getActivity().finish();
                    }
                })
        ;
        AlertDialog ad=builder.create();
        ad.show();
        // getButton returns the dialog's buttons only once the dialog has been created, so the
        // colours are applied after show.
        Button btnPos=ad.getButton(AlertDialog.BUTTON_POSITIVE);
        Button btnNeg=ad.getButton(AlertDialog.BUTTON_NEGATIVE);
        // Both buttons get the same text colour.
        btnPos.setTextColor(Color.parseColor("#FE485A"));
        btnNeg.setTextColor(Color.parseColor("#FE485A"));
    }

    /**
     * Sends the share text, the user's referral code and a store link built from the stored
     * package name as plain text, with the app name as subject. createChooser asks the user to
     * pick a target app each time, titled "Share App Link".
     */
    private void shareApp() {

        String shareAppText = getString(R.string.ShareAppText);
        Intent aShareIntent =new Intent(Intent.ACTION_SEND);
        aShareIntent.setType("text/plain");
        aShareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        aShareIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.app_name) );
        // The body is the share string, a newline, the referral code line, another newline and the
        // link line, each joined in that order.
        aShareIntent.putExtra(Intent.EXTRA_TEXT,shareAppText+"\n  "+ "Use my referral code :"+ UserPrefs.getReferCode()+"\n"
                +" Link :- https://play.google.com/store/apps/details?id="+ UserPrefs.getSharePackageName());
        startActivity(Intent.createChooser(aShareIntent,"Share App Link"));
    }

    /**
     * Every id looked up here must exist in fragment_more, since each view found is given a click
     * listener right away and a missing one would make that call throw.
     */
    private void bindViews(View aView){
        joiningBonusLayout=aView.findViewById(R.id.llJoningBonus);
        joiningBonusText=aView.findViewById(R.id.tvJoningBonus);
        joiningBonusButton=aView.findViewById(R.id.ibJoningBonus);
        leaderBoardLayout=aView.findViewById(R.id.llLeaderBoard);
        leaderBoardText=aView.findViewById(R.id.tvLeaderBoard);
        leaderBoardButton=aView.findViewById(R.id.ibLeaderBoard);
        profileText=aView.findViewById(R.id.tvProfile);
        withdrawalText=aView.findViewById(R.id.tvWithdrawal);
        helpText=aView.findViewById(R.id.tvHelp);
        networkText=aView.findViewById(R.id.tvNetwork);
        logoutText=aView.findViewById(R.id.tvLogout);
        shareText=aView.findViewById(R.id.tvShare);


        profileButton=aView.findViewById(R.id.ibProfile);
        withdrawalHistoryButton=aView.findViewById(R.id.ibWithdrawalHistory);
        logoutButton=aView.findViewById(R.id.ibLogout);
        networkButton=aView.findViewById(R.id.ibNetwork);
        profileButton=aView.findViewById(R.id.ibProfile);
        helpButton=aView.findViewById(R.id.ibHelp);
        shareButton=aView.findViewById(R.id.ibShare);

        profileLayout=aView.findViewById(R.id.llProfile);
        withdrawalHistoryLayout=aView.findViewById(R.id.llWithdrawalHistory);
        helpLayout=aView.findViewById(R.id.llHelp);
        networkLayout=aView.findViewById(R.id.llNetwork);
        logoutLayout=aView.findViewById(R.id.llLogout);
        shareLayout=aView.findViewById(R.id.llShare);

        // All views route to the single onClick below; a view registered twice still gets just one
        // listener.
        profileLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        networkLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        withdrawalHistoryLayout.setOnClickListener(this);
        withdrawalHistoryButton.setOnClickListener(this);
        profileButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        networkButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        profileText.setOnClickListener(this);
        withdrawalText.setOnClickListener(this);
        helpText.setOnClickListener(this);
        networkText.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        shareText.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        joiningBonusButton.setOnClickListener(this);
        joiningBonusText.setOnClickListener(this);
        joiningBonusLayout.setOnClickListener(this);
        leaderBoardButton.setOnClickListener(this);
        leaderBoardLayout.setOnClickListener(this);
        leaderBoardText.setOnClickListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflated without attaching to container, leaving the fragment manager to add the view.
        View moreView=inflater.inflate(R.layout.fragment_more,container,false);
        bindViews(moreView);
        return  moreView;
    }



    @Override
    public void onClick(View view) {
        if(view==profileLayout||view==profileButton||view==profileText){
            startActivity(new Intent(getActivity(), ProfileActivity.class));
        }
        else if (view==helpLayout||view==helpButton||view==helpText){
            startActivity(new Intent(getActivity(),HelpAndSupportActivity.class));
        }
        else if(view==networkLayout||view==networkButton||view==networkText){
            startActivity(new Intent(getActivity(),NetworkActivity.class));
        }
        else if(view==withdrawalHistoryLayout||view==withdrawalHistoryButton||view==withdrawalText){
            startActivity(new Intent(getActivity(),WithdrawalHistoryActivity.class));
        }
        else if(view==joiningBonusLayout||view==joiningBonusText||view==joiningBonusButton){
            startActivity(new Intent(getActivity(), JoiningBonusActivity.class));
        }
        else if(view==leaderBoardText||view==leaderBoardLayout||view==leaderBoardButton){
            startActivity(new Intent(getActivity(),LeaderBoardActivity.class));
        }
        else if(view==shareLayout||view==shareButton||view==shareText){
            // Sharing needs no separate screen, so it starts the chooser directly from this
            // fragment.
            shareApp();
        }
        else if(view==logoutLayout||view==logoutButton||view==logoutText){
            // Logout is not immediate; it only happens once the dialog's Yes button is pressed.
            showLogoutDialog();
        }
    }
}
