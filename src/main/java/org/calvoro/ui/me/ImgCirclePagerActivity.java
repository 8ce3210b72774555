/*
 * Shows a full-screen swipeable gallery of image URLs with a page counter and an optional delete
 * button. The launching Intent supplies "imageList" as a serializable list of strings, plus
 * "position" and "showDownBtn"; without the list the activity finishes at once. Deleting removes
 * the current URL from that same list, which the adapter also reads. Leaving through the return
 * area or the back key then hands the trimmed list back as "imageList" with RESULT_OK.
 */
package org.calvoro.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.calvoro.messenger.R;
import org.calvoro.ui.Components.photoview.HackyViewPager;
import org.calvoro.ui.Components.photoview.PhotoView;

public class ImgCirclePagerActivity extends Activity implements View.OnClickListener {
    /**
     * This is a zero-based page index; the title shows it plus one.
     */
    private int mCurrentPage;
    private ViewPager mViewPager;
    private LinearLayout layoutContent, layoutReturn;
    private TextView title, down;
    private ProgressBar pb;
    List<String> list;
    private ImgBrowerPagerAdapter adapter;
    private boolean isShowDown = true;
    /**
     * Any delete sets this, and it decides whether the trimmed list is returned on exit.
     */
    private boolean changed=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        // init has already called finish when the list was missing, and no layout was set, so
        // listeners must not be attached to views that were never found.
        if (list == null) {
            return;
        }
        setListener();
    }

    private void setTitleContent(int sumPage, int currentPage) {
        // The title reads current over total; for example, the second of five images shows "2/5".
        title.setText(currentPage + "/" + sumPage);
    }

    @SuppressWarnings("unchecked")
    public void init() {

        Intent intent = getIntent();
        list = (List<String>) intent.getSerializableExtra("imageList");
        if(list==null) {
            finish();
            return;
        }
        mCurrentPage = intent.getIntExtra("position", 0);
        isShowDown = intent.getBooleanExtra("showDownBtn", true);
        setContentView(R.layout.activity_image_shop);
        layoutContent = findViewById(R.id.layout_img_brower_content);
        title = findViewById(R.id.message_title);
        down = findViewById(R.id.text_img_brower_pager_delete);
        if (isShowDown) {
            down.setVisibility(View.VISIBLE);
        } else {
            down.setVisibility(View.GONE);
        }
        layoutReturn = findViewById(R.id.layout_return);
        pb =findViewById(R.id.pb_img_brower_loading);
        pb.setVisibility(ProgressBar.GONE);
        // The pager is built in code and added into the content layout rather than inflated.
        mViewPager =  new HackyViewPager(this);
        layoutContent.addView(mViewPager);
        // The adapter keeps this same list object, so list.remove in onClick also changes what the
        // pages show.
        adapter = new ImgBrowerPagerAdapter(list);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(mCurrentPage);
        setTitleContent(list.size(), mCurrentPage + 1);
    }

    public void setListener() {
        layoutReturn.setOnClickListener(this);
        down.setOnClickListener(this);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The counter updates during scrolling rather than only once a page settles.
                // position is the leftmost page in view.
                mCurrentPage = position;
                setTitleContent(list.size(), mCurrentPage + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        down.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 删除图片
            case R.id.text_img_brower_pager_delete:
                int current =  mViewPager.getCurrentItem();
                // This check skips removal when the list is already empty and getCurrentItem is 0.
                // For example, with 3 images and the third deleted, current is 2;
                // setCurrentItem(2) on 2 items then lands on the last page, because ViewPager
                // clamps to count-1.
                if (current < list.size()) {
                    list.remove(current);
                }
                // Re-setting the adapter rebuilds every page. notifyDataSetChanged alone would
                // keep the removed page on screen, because PagerAdapter's default getItemPosition
                // reports POSITION_UNCHANGED. It also returns the pager to page 0, so the position
                // is set again.
                mViewPager.setAdapter(adapter);
                mViewPager.setCurrentItem(current);
                changed=true;
                break;
            // 返回
            case R.id.layout_return:
                // Without a deletion no result is set, so the caller gets RESULT_CANCELED with no
                // data.
                if(changed){
                    Intent intent =new Intent();
                    intent.putExtra("imageList",(Serializable) list);
                    setResult(Activity.RESULT_OK,intent);
                }
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key uses the same rule as the return area, so both ways out report deletions.
        if(changed){
            Intent intent =new Intent();
            intent.putExtra("imageList",(Serializable) list);
            setResult(Activity.RESULT_OK,intent);
        }
        super.onBackPressed();
    }

    /**
     * This is an inner, non-static class, so it can use ImgCirclePagerActivity.this as the Glide
     * context.
     */
    class  ImgBrowerPagerAdapter extends PagerAdapter {

        List<String> urls;

        public ImgBrowerPagerAdapter(List<String> urls) {
            this.urls = urls;
            // A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
            if (this.urls == null) {
                this.urls = new ArrayList<>();
            }
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new zoomable view on black, showing the placeholder until Glide has
            // loaded the URL.
            PhotoView imageView = new PhotoView(container.getContext());
            imageView.setBackgroundColor(Color.rgb(0, 0, 0));
            Glide.with(ImgCirclePagerActivity.this).load(urls.get(position)).placeholder(R.drawable.nophotos).into(imageView);

            container.addView(imageView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page's key object is its view, so the object from instantiateItem is the view
            // to remove here and to match in isViewFromObject.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
