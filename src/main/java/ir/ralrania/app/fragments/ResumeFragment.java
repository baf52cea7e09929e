/*
 * Shows an author's profile, taken from the host DetailActivity: resume text, name, phone and
 * picture. Taps open the author's Telegram or Instagram page or call their phone. Each contact
 * handler checks its value for null and shows a toast when it is missing. Calling needs the
 * CALL_PHONE permission: without it the tap asks for it, and onRequestPermissionsResult repeats
 * the tap once it is granted.
 */
package ir.ralrania.app.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import ir.ralrania.app.R;
import ir.ralrania.app.activities.DetailActivity;
import ir.ralrania.app.model.AuthorModel;

/**
 * A simple {@link Fragment} subclass.
 */
public class ResumeFragment extends Fragment {
    /**
     * Set in onCreateView from DetailActivity. The click handlers read it, so they need the view
     * to have been created first.
     */
    AuthorModel author;
    /**
     * Order matters: index 0 is the about text, 1 the name and 2 the phone, as onCreateView fills
     * them.
     */
    @BindViews({R.id._tv_about, R.id._tv_name, R.id._tv_phone})
    TextView[] textViews;
    @BindView(R.id._img_pic)
    ImageView _img_pic;


    public ResumeFragment() {
        // Required empty public constructor
    }

    @OnClick
    public void telegramClick() {
        // Only null counts as missing; an empty id still builds a link.
        if (author.getTelegramId() == null) {
            Toast.makeText(getActivity(), R.string.no_telegram, Toast.LENGTH_LONG).show();

        } else {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.t.me/" + author.getTelegramId())));

        }

    }

    @OnClick
    public void instagramClick() {
        if (author.getInstagramId() == null) {
            Toast.makeText(getActivity(), R.string.no_instagram, Toast.LENGTH_LONG).show();

        } else {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.instagram.com/" + author.getInstagramId())));

        }

    }

    @OnClick
    public void phoneClick() {
        if (author.getPhone() == null) {
            Toast.makeText(getActivity(), R.string.no_phone, Toast.LENGTH_LONG).show();

        } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Uses request code 0. onRequestPermissionsResult does not check the code and acts on
            // the first result only.
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 0);
        } else {
            // ACTION_CALL places the call directly instead of opening the dialer. Android requires
            // the CALL_PHONE permission for it: without it the tap asks for it first.
            startActivity(new Intent(Intent.ACTION_CALL,
                    Uri.parse("tel:" + author.getPhone())));

        }

    }

    /** Once the user grants the call permission, the call the tap asked for is placed. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) phoneClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_resume, container, false);
        ButterKnife.bind(this, view);
        // The host must be a DetailActivity, or this cast throws.
        author = ((DetailActivity) getActivity()).getAuthor();
        textViews[0].setText(author.getResume());
        textViews[1].setText(author.getName());
        textViews[2].setText(author.getPhone());
        // The picture loads with the launcher icon as its placeholder, is cropped to fill the view
        // and is cached on disk.
        Glide.with(getActivity())
                .load(author.getPic())
                .placeholder(ContextCompat.getDrawable(getActivity(), R.mipmap.ic_launcher))
                .crossFade()
                .centerCrop()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .into(_img_pic);

        return view;
    }

}
