/*
 * Card that shows one Seat: it inflates item_seat_content into itself, fills its text fields from
 * the seat and shows the seat's images in a ViewPager. SetSeat is the entry point. It maps the
 * seat's numeric codes to labels, and then loadImage builds one CubeImageView per SeatImgInfo and
 * installs a new SeatImgAdapter. The adapter reads both mseat and mImageViews, so it only works
 * after SetSeat has stored them.
 */
package com.bigdata.medical.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bigdata.medical.App;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Seat;
import com.bigdata.medical.db.SeatImgInfo;

import in.srain.cube.image.CubeImageView;

import java.util.List;

public class ViewSeatsContent extends FrameLayout {

    private Context mContext;

    private ViewPager viewPager;
    private TextView text_seat_brand;
    private TextView text_seat_desc;
    private TextView text_seat_water;
    private TextView text_seat_ultrasound;
    private TextView text_seat_light;
    private TextView text_seat_price;
    
    private Seat mseat;


    public ViewSeatsContent(Context context) {
        super(context);
        mContext = context;
        // Inflating with this as the root attaches the layout's children directly, so initViews
        // can find them on this view. The other two constructors repeat the same steps.
        LayoutInflater.from(context).inflate(R.layout.item_seat_content, this);
        initViews();
    }

    public ViewSeatsContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.item_seat_content, this);
        initViews();
    }

    public ViewSeatsContent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.item_seat_content, this);
        initViews();
    }

    private void initViews() {
        text_seat_brand = (TextView) findViewById(R.id.text_seat_brand);
        text_seat_desc = (TextView) findViewById(R.id.text_seat_desc);
        text_seat_water = (TextView) findViewById(R.id.text_seat_water);
        text_seat_ultrasound = (TextView) findViewById(R.id.text_seat_ultrasound);
        text_seat_light = (TextView) findViewById(R.id.text_seat_light);
        text_seat_price = (TextView) findViewById(R.id.text_seat_price);
        viewPager = (ViewPager) findViewById(R.id.img_viewPager);
    }

    /**
     * Each code is cast to int and switched on. A code outside the listed cases leaves its label
     * as an empty string. For example, seat_price 100 and assistant_price 50 give 椅位:100元/小时, a
     * line break, and then 助手:50元/小时.
     */
    public void SetSeat(Seat seat){
        mseat = seat;
        text_seat_brand.setText(mseat.seat_brand);
        text_seat_desc.setText(mseat.seat_desc);
        
        String water_str = "";
        switch ((int)mseat.seat_tapwater) {
        case 0:
            water_str="蒸馏水";
            break;
        case 1:
            water_str="自来水";
            break;
        case 2:
            water_str="蒸馏水/自来水可切换";
            break;

        default:
            break;
        }
        String ultrasound_str="";
        switch ((int)mseat.seat_ultrasound) {
        case 0:
            ultrasound_str="可洗牙";
            break;
        case 1:
            ultrasound_str="可切割牙体组织";
            break;
        default:
            break;
        }
        
        String light_str = "";
        switch ((int)mseat.seat_light) {
        case 0:
            light_str = "牙椅自带";
            break;
        case 1:
            light_str = "可移动灯";
        default:
            break;
        }
        text_seat_water.setText(water_str);
        text_seat_ultrasound.setText(ultrasound_str);
        text_seat_light.setText(light_str);
        text_seat_price.setText("椅位:"+mseat.seat_price+"元/小时\n"+"助手:"+mseat.assistant_price+"元/小时");
        
        // The images are loaded only after all the text fields are set. This call also replaces
        // any pages left from an earlier seat.
        loadImage(seat.getSeatImgInfos());
    }
    
    private CubeImageView[] mImageViews;
    
    private void loadImage(List<SeatImgInfo> img_list)
    {
        // The array gets one image view per list entry, and each view loads its picture through
        // the shared App.imageLoader.
        mImageViews = new CubeImageView[img_list.size()];
        for (int i = 0; i < mImageViews.length; i++)
        {

            CubeImageView imageView = new CubeImageView(mContext);
            mImageViews[i] = imageView;
            
            mImageViews[i].loadImage(App.imageLoader,  img_list.get(i).img_info);

        }
        // Each call sets a fresh adapter and moves the pager back to the first image.
        viewPager.setAdapter(new SeatImgAdapter());
        viewPager.setCurrentItem(0);
    }
    
    
    public class SeatImgAdapter extends PagerAdapter
    {

        @Override
        public int getCount()
        {
            // The page count is read from the seat's image list each time it is asked for. The
            // pages themselves come from the mImageViews that loadImage built.
            return mseat.getSeatImgInfos().size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            // The key object for each page is the image view that instantiateItem returned, so an
            // identity comparison matches the two.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object)
        {

        }

        @Override
        public Object instantiateItem(View container, int position)
        {
            // The view is inserted at index 0 of the pager. addView throws if the view already has
            // a parent. That exception is caught here, and the same view is still returned as the
            // page.
            try
            {
                ((ViewPager) container).addView(mImageViews[position], 0);
            } catch (Exception ex)
            {
                ex.fillInStackTrace();
            }
            return mImageViews[position];
        }
    }
    

}
