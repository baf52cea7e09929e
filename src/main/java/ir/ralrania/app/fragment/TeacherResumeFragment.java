/*
 * Shows a teacher's résumé from a ResumeItem passed in the arguments: the name, the about text, a
 * photo loaded with Picasso and a control that opens the teacher's link. When a profile image
 * address is present it is shown as a clickable image; otherwise that image is hidden and a plain
 * button is shown instead. Both controls share one listener that sends an analytics event when a
 * tracker exists and then opens the link in a Chrome custom tab. onCreate must read the arguments
 * first, as onCreateView uses teacher directly.
 */
package ir.ralrania.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import ir.ralrania.app.R;
import ir.ralrania.app.model.ResumeItem;
import ir.ralrania.app.utils.AppConstants;
import ir.ralrania.app.utils.AppUtils;
import ir.ralrania.app.utils.ApplicationRalraNia;

public class TeacherResumeFragment extends Fragment {
    ResumeItem teacher;
    String authorName = "";
    Tracker tracker = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_resume, container, false);
        CircularImageView imgTeacher = (CircularImageView) rootView.findViewById(R.id.img_teacher);
        ImageView btnConnectToProfile = (ImageView) rootView.findViewById(R.id.img_connect_to_profile);
        TextView tvDetailTeacher = (TextView) rootView.findViewById(R.id.tv_about_teacher);
        TextView tvTeacherName = ((TextView) rootView.findViewById(R.id.name_author_name));
        // authorName comes from TRACK_NAME_KEY, separately from the ResumeItem.
        tvTeacherName.setText(authorName);
        Button btnConnectButton = (Button) rootView.findViewById(R.id.btn_connect_to_profile);
        final Activity activity = getActivity();
        ObservableScrollView scrollView = (ObservableScrollView) rootView.findViewById(R.id.scroll);
        // Needs a non-null activity whose layout contains the container view.
        scrollView.setTouchInterceptionViewGroup((ViewGroup) activity.findViewById(R.id.container));

        if (activity instanceof ObservableScrollViewCallbacks) {
            scrollView.setScrollViewCallbacks((ObservableScrollViewCallbacks) activity);
        }
        tvDetailTeacher.setText(teacher.getAbout());
        // A null or empty photo address falls back to a grey person icon and makes no request.
        if (teacher.getImageUrl() != null && !teacher.getImageUrl().equals("")) {
            Picasso.get().load(teacher.getImageUrl())
                    .fit()
                    .centerCrop()
                    .into(imgTeacher);
        } else
            imgTeacher.setImageResource(R.drawable.ic_person_gery_circle);

        // Without a profile image address, the button replaces the image as the way to open the
        // link.
        if (teacher.getProfileImageUrl() != null && !teacher.getProfileImageUrl().equals(""))
            Picasso.get().load(teacher.getProfileImageUrl())
                    .fit()
                    .centerCrop()
                    .into(btnConnectToProfile);
        else {
            btnConnectToProfile.setVisibility(View.GONE);
            btnConnectButton.setVisibility(View.VISIBLE);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label joins the stored user id and the link with no separator. For example,
                // id 42 gives UserId=42Url followed by the link, and with no stored id it starts
                // UserId=Url.
                if (tracker != null)
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Adv")
                            .setAction("clickOnAdvResumeInDetailPage")
                            .setLabel("UserId=" + AppUtils.getSetting(getContext(), AppConstants.ProfileKeys.USER_ID_KEY, "") + "Url" + teacher.getLink())
                            .build());

                // The link opens whether or not an event was sent.
                AppUtils.openLink(getContext(), teacher.getLink(), AppUtils.DestinationType.CustomTabChrome);
            }
        };
        btnConnectButton.setOnClickListener(clickListener);
        btnConnectToProfile.setOnClickListener(clickListener);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The ResumeItem travels under TRACK_KEY.
            teacher = (ResumeItem) getArguments().getSerializable(AppConstants.TRACK_KEY);
            authorName = getArguments().getString(AppConstants.TRACK_NAME_KEY);
        }
        if (getActivity() != null)
            tracker = ((ApplicationRalraNia) getActivity().getApplication()).getTracker();
    }
}
