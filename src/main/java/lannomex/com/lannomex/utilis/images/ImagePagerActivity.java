package lannomex.com.lannomex.utilis.images;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import lannomex.com.lannomex.R;

/**
 * Pages through an apartment's photos. The starting intent carries "url" (the image urls),
 * "apartment_name" (the title) and "position" (the photo it opens on).
 */
public class ImagePagerActivity extends ActionBarActivity {
    ArrayList<String> imageUrls;
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageUrls = getIntent().getStringArrayListExtra("url");
        String apartment_name = getIntent().getStringExtra("apartment_name");
        int position = getIntent().getIntExtra("position", 0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(apartment_name);

        // Built without an id, so the pager saves no page of its own: a recreated screen opens
        // at "position" again.
        pager = new ViewPager(this);
        setContentView(pager);
        pager.setAdapter(new ImagePagerAdapter());
        pager.setCurrentItem(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen and returns to the apartment.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImagePagerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Glide shows the placeholder until the image arrives.
            Glide.with(ImagePagerActivity.this).load(imageUrls.get(position)).placeholder(R.drawable.house_placeholder).into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
