/*
 * Shows the home screen: a vertical list of sections, each with its own items, plus a drawer on
 * the end side with profile, login, logout and contact entries. onCreateView binds the views, sets
 * up the toolbar and starts a MainLoadTask. That task fetches through
 * RalraniaModel.fromServer().getMain() and passes the result to showResult, which hands it to
 * showMain to build the list. The drawer's login-dependent rows are refreshed on each
 * navigation-button press from RalraniaModel's login state. The loadTask field is shared by
 * onCreateView, its retry listener and onDestroyView.
 */
package ir.ralrania.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alirezaafkar.toolbar.Toolbar;
import com.bumptech.glide.Glide;

import ir.ralrania.app.R;
import ir.ralrania.app.activities.FavActivity;
import ir.ralrania.app.activities.GridActivity;
import ir.ralrania.app.activities.MainActivity;
import ir.ralrania.app.activities.ProfileActivity;
import ir.ralrania.app.activities.SectionActivity;
import ir.ralrania.app.activities.WorkUsActivity;
import ir.ralrania.app.adapters.DarsAdaptor;
import ir.ralrania.app.adapters.SectionAdaptor;
import ir.ralrania.app.dialog.LoginDialog;
import ir.ralrania.app.model.DarsModel;
import ir.ralrania.app.model.RalraniaModel;
import ir.ralrania.app.model.SectionModel;

/**
 * A simple {@link Fragment} subclass.
 */
public class MainFragment extends Fragment implements Toolbar.OnMenuItemClickListener {
    /**
     * Search box. In this fragment only its window token is used, by hideKeyboard.
     */
    @BindView(R.id._sv_search)
    EditText _sv_search;
    /**
     * Progress view handed to the first MainLoadTask; showResult hides it once a model arrives.
     */
    @BindView(R.id._li_progress)
    FrameLayout _li_progress;
    @BindView(R.id._rc_list)
    RecyclerView _rc_list;
    @BindView(R.id._toolbar)
    com.alirezaafkar.toolbar.Toolbar toolbar;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawer_layout;
    @BindView(R.id._tv_profile_name)
    TextView _tv_profile_name;
    @BindView(R.id._frame_main)
    FrameLayout _frame_main;
    @BindView(R.id._li_profile)
    LinearLayout _li_profile;
    @BindView(R.id._tv_logout)
    TextView _tv_logout;
    @BindView(R.id.imageView)
    ImageView imageView;
    @BindView(R.id._tv_register_login)
    TextView _tv_register_login;
    /**
     * The first load, then each retry started from the retry listener, is kept here, so that
     * onDestroyView can cancel it.
     */
    private MainLoadTask loadTask;


    /**
     * Hides the soft keyboard for the search box's window. The input method service comes from
     * getActivity(), so the fragment must be attached.
     */
    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(_sv_search.getWindowToken(), 0);
    }


    public MainFragment() {
        // Required empty public constructor
    }

    /**
     * Views must be bound before initToolbar and hideKeyboard run, since both read bound fields.
     * The first load starts here and shows its progress in _li_progress.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        ButterKnife.bind(this, view);
        initToolbar();
        hideKeyboard();

        loadTask = new MainLoadTask(this, _li_progress);
        // The retry listener is attached before the first task is executed.
        loadTask.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries show progress in MainActivity's progressLayout instead, so the
                // host must be a MainActivity or this cast throws. The retry task is assigned
                // to loadTask.
                (loadTask = new MainLoadTask(MainFragment.this, ((MainActivity) getActivity()).progressLayout)).execute(new Void[0]);
            }
        });

            // Starts the first fetch. Its result comes back through onPostExecute to showResult.
            loadTask.execute(new Void[0]);


        return view;
    }

    /**
     * Sets up the toolbar. The navigation button toggles the end-side drawer and refreshes its
     * profile area; menu item clicks go to this fragment.
     */
    private void initToolbar() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling, rather than only opening, lets a second press close the drawer.
                if (drawer_layout.isDrawerOpen(Gravity.END)) {
                    drawer_layout.closeDrawer(Gravity.END);
                } else {
                    drawer_layout.openDrawer(Gravity.END);
                }

                // Login state is read on every press, so a login or logout since the last press
                // shows up the next time the button is pressed.
                if (RalraniaModel.isLogined(getActivity())) {
                    RalraniaModel ralraniaModel = new RalraniaModel();
                    // getApiKey is called on this new instance before its name and picture are
                    // read.
                    ralraniaModel.getApiKey(getActivity());
                    _tv_profile_name.setVisibility(View.VISIBLE);
                    _tv_register_login.setVisibility(View.GONE);
                    _tv_profile_name.setText(ralraniaModel.getName());
                    // Glide loads the profile picture into the drawer image. It shows the logo
                    // placeholder until the picture arrives and caches both the source and the
                    // resized image on disk.
                    Glide.with(getActivity()).load(ralraniaModel.getPic())
                            .placeholder(ContextCompat.getDrawable(getContext(), R.drawable.ic_splash_screen_hamkelsai_white_logo))
                            .crossFade()
                            .centerCrop()
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                            .into(imageView);
                    // The profile row gets a click listener only in the logged-in branch.
                    // A confirmed logout removes it again.
                    _li_profile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            _tv_profile_nameClicked();
                        }
                    });
                    _tv_logout.setVisibility(View.VISIBLE);
                } else {
                    // Logged-out branch: the name is hidden, the register/login entry is shown and
                    // logout is hidden. The picture and the profile-row listener are not touched
                    // here.
                    _tv_profile_name.setVisibility(View.GONE);
                    _tv_register_login.setVisibility(View.VISIBLE);
                    _tv_logout.setVisibility(View.GONE);
                }

            }
        });
        // Menu item clicks go to onMenuItemClick, which returns false for every item.
        toolbar.setOnMenuItemClickListener(this);

    }

    ///
    /// menu click events
    ///

    @OnClick
    void _img_shareClicked() {
        // Opens the channel link with ACTION_VIEW, so any app that handles that link can take it.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://t.me/examplechannel")));
    }

    @OnClick
    void _tv_profile_nameClicked() {
        // Reached both from the _tv_profile_name click binding and from the _li_profile listener
        // set in initToolbar.
        startActivity(new Intent(getActivity(), ProfileActivity.class));
    }

    @OnClick
    void _tv_faveClicked(TextView view) {
        startActivity(new Intent(getActivity(), FavActivity.class));
    }

    @OnClick
    void _tv_hamkariClicked(TextView view) {
        startActivity(new Intent(getActivity(), WorkUsActivity.class));
    }

    @OnClick
    void _tv_register_loginClicked() {
        // The dialog gets the host activity both as its activity and as its owner before it is
        // shown; the drawer is then closed.
        LoginDialog loginDialog = new LoginDialog(getActivity());
        loginDialog.setActivity(getActivity());
        loginDialog.setOwnerActivity(getActivity());
        loginDialog.show();
        drawer_layout.closeDrawer(Gravity.END);

    }

    @OnClick
    void _tv_emailClicked(TextView view) {

        // Any exception from building or starting the chooser is caught and shown as a short toast
        // instead.
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            // EXTRA_EMAIL takes an array of addresses; here it holds a single address.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
            startActivity(Intent.createChooser(emailIntent, "Send Email"));
        } catch (Exception e) {
            Toast.makeText(getActivity(),R.string.no_email_appitaction,Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Asks for confirmation before logging out through RalraniaModel.
     */
    @OnClick
    void _tv_logoutClicked(TextView view) {

        // Logout happens only on the positive button; the negative button just closes the dialog.
        new MaterialDialog.Builder(getActivity())
                .typeface("IRANSansMobile(FaNum).ttf", "IRANSansMobile(FaNum).ttf")
                .content(R.string.exit_question)
                .contentGravity(GravityEnum.END)
                .positiveText(R.string.ok)
                .positiveColorRes(R.color.colorAccept)
                .negativeText(R.string.cancel)
                .negativeColorRes(R.color.colorDeny)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        RalraniaModel ralraniaModel = new RalraniaModel();

                        // After logout the drawer closes and the profile row stops opening
                        // ProfileActivity. The name and login rows change only on the next
                        // navigation-button press.
                        ralraniaModel.logout(getContext());
                        drawer_layout.closeDrawer(Gravity.END);
                        _li_profile.setOnClickListener(null);
                    }
                })
                .build()
                .show();

    }



    ///
    /// toolbar menu click events
    ///

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Returning false reports every menu item as not handled here.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // Cancels whichever load loadTask holds, either the first load or the latest retry,
        // because the views it would fill are going away.
        loadTask.cancel(true);

        super.onDestroyView();
    }

    /**
     * Builds the section list from one SectionAdaptor over main.getSections(). A section's "more"
     * click opens GridActivity and an item click opens SectionActivity. After that, if the model
     * reports new items, the host MainActivity shows a message.
     */
    private void showMain(RalraniaModel main) {

        if (main != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);


            _rc_list.setLayoutManager(layoutManager);
            SectionAdaptor adapter = new SectionAdaptor(main.getSections());
            adapter.setListener(new SectionAdaptor.OnMoreClickListener() {
                @Override
                public void onMoreClick(View more, SectionModel s) {
                    Intent intent = new Intent(getActivity(), GridActivity.class);
                    // The section id is sent under the key "s1", and GridActivity must read it
                    // with that same key.
                    intent.putExtra("s1", s.getSectionid());
                    startActivity(intent);
                }
            });
            adapter.setDarsListener(new DarsAdaptor.OnItemClickListener() {
                @Override
                public void onItemClick(View view, DarsAdaptor adapter, SectionModel sectionModel, DarsModel clickModel, int position) {
                    Intent intent = new Intent(getActivity(), SectionActivity.class);
                    intent.putExtra("sectionId", sectionModel.getSectionid());
                    intent.putExtra("section2Id", clickModel.getId());
                    // The title joins the section and item titles: section "A" with item "B" gives
                    // "A » B".
                    intent.putExtra("title", sectionModel.getSectionTitle() + " » " + clickModel.getTitle());
                    startActivity(intent);
                }
            });
            _rc_list.setAdapter(adapter);
        }

        // A count of 0 shows nothing. A count of 3 puts "3" into the new_count_strhing format, and
        // the host, which must be a MainActivity, shows the result.
        if (main.getNewCount() != 0) {
            ((MainActivity) getActivity()).showMessage(String.format(getString(R.string.new_count_strhing), "" + main.getNewCount()));
        }

    }

    /**
     * Task that fetches the main model and passes it to showResult. It is built with the fragment
     * and the view used to show progress.
     */
    private class MainLoadTask extends ir.ralrania.app.lib.ProgressTask {
        public MainLoadTask(Fragment fragment, View progressView) {
            super(fragment, progressView);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The params are the Void array given to execute; fetchMain ignores them.
            return fetchMain((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The cast relies on doInBackground returning either a RalraniaModel or null.
            showResult((RalraniaModel) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected RalraniaModel fetchMain(Void... params) {
                // Returns whatever getMain gives. showResult treats a null result as a failure.
                return new RalraniaModel.fromServer().getMain();
        }

        protected void showResult(RalraniaModel main) {
            // The parent's onPostExecute runs first, before either an error or the content is
            // shown.
            super.onPostExecute(main);
            // A null model goes to showError, which is inherited from ProgressTask.
            if (main == null) {
                showError();
            } else {
                // _li_progress is hidden here even when this task was a retry that showed its
                // progress in MainActivity's progressLayout.
                _li_progress.setVisibility(View.GONE);
                showMain(main);
            }
        }


    }
}
