/*
 * Full-screen, zoomable pager over the photo records handed over by ModelDetails, opening at the
 * tapped photo and showing a "current / total" counter. onCreate reads the intent extras, builds
 * the pageAdapter over the received list and jumps to the start page, and the page change listener
 * keeps the counter in step as the user swipes. Each page loads its image with Glide into a
 * ZoomInImageView with zoom enabled.
 */
package tr.brirovex.unique_model.app.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.zolad.zoominimageview.ZoomInImageView;
import com.zolad.zoominimageview.ZoomInImageViewAttacher;

import java.util.ArrayList;

import tr.brirovex.classes.ModelDetailsItem;
import tr.brirovex.extras.AutoScrollViewPager;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.unique_model.R;

public class ModelPhoto extends AppCompatActivity {
    private pageAdapter adapter;
    AutoScrollViewPager mJazzy;
    Activity m_activity;
    String image_string;
    String position_click;
    MyTextView title, count;
    String name;

    ArrayList<ModelDetailsItem> results;
    LinearLayout lay_close;
    /**
     * One-based page number shown in the counter.
     */
    int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;

        image_string = getIntent().getStringExtra("image");
        name = getIntent().getStringExtra("name");
        // The "results" extra is the only data source for the pages and for the counter's total.
        results = (ArrayList<ModelDetailsItem>) getIntent().getSerializableExtra("results");
        position_click = getIntent().getStringExtra("position");

        setContentView(R.layout.z_model_photo);

        // The "position" extra must be a decimal integer string or Integer.valueOf throws; a tap
        // on the first cell sends "0", so the counter starts at "1 / n".
        pos = Integer.valueOf(position_click) + 1;
        count = findViewById(R.id.count);
        count.setText(String.valueOf(pos) + " / " + String.valueOf(results.size()));

        mJazzy = findViewById(R.id.jazzy_pager);
        title = findViewById(R.id.title);
        title.setText(name);


        lay_close = findViewById(R.id.lay_close);
        lay_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        if (mJazzy != null) {
            if (adapter == null) {
                adapter = new pageAdapter(results);
                mJazzy.setAdapter(adapter);
                // Called after setAdapter so the pager opens at the tapped photo rather than the
                // first.
                mJazzy.setCurrentItem(Integer.valueOf(position_click));
                adapter.notifyDataSetChanged();
            }
        }

        mJazzy.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based; moving to the third of five pages shows "3 / 5".
                pos = position + 1;
                count.setText(String.valueOf(pos) + " / " + String.valueOf(results.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    private class pageAdapter extends PagerAdapter {
        ArrayList<ModelDetailsItem> results;

        public pageAdapter(ArrayList<ModelDetailsItem> results) {
            this.results = results;
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            // Each page inflates a new layout, adds it to the container and returns it as the page
            // key.
            LayoutInflater inflater = (LayoutInflater) m_activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.c_item_model_pic, null);

            ZoomInImageView img = layout.findViewById(R.id.img);

            Glide.with(m_activity)
                    .load(results.get(position).getImage())
                    .into(img);
            ZoomInImageViewAttacher attacher = new ZoomInImageViewAttacher();
            attacher.attachImageView(img);
            attacher.setZoomable(true);
            view.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            // The cast relies on the c_item_model_pic layout having a LinearLayout root.
            view.removeView((LinearLayout) object);
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check
            // matches page to key.
            return view == object;
        }
    }
}
