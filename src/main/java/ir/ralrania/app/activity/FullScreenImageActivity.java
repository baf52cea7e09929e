/*
 * Shows one image full screen in a zoomable TouchImageView. It reads the image location from the
 * "pic" intent extra and loads it with Picasso, scaled to fit inside the view.
 */
package ir.ralrania.app.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import ir.ralrania.app.R;
import ir.ralrania.app.utils.TouchImageView;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class FullScreenImageActivity extends AppCompatActivity {
    TouchImageView imageView;
    /**
     * Stays null when the intent has no extras or no "pic" key.
     */
    String imagePath;

    //-- --create() method ---------------------------//
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //------------- call cali for font
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/IRANSansMobile(FaNum)_Light.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.layout_fullscreen_veiw);
        //------------- get data from intent
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            imagePath = bundle.getString("pic");
        }
        //------------ find image view and initial it
        imageView = findViewById(R.id.ImageView_fullscreen);
        // The same color resource fills the view while loading and after a failed load; fit needs
        // the view's measured size, so Picasso waits for layout before decoding.
        Picasso.get()
                .load(imagePath)
                .placeholder(R.color.bg_tabs)
                .error(R.color.bg_tabs)
                .fit().centerInside()
                .into(imageView);
    }
}
