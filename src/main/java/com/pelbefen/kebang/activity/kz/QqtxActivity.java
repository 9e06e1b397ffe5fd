/*
 * Shows a picture loaded from the URL given in the "imgURL" extra. initData starts a GetImageTask;
 * its getDataList loads the bitmap into the activity's mBitmap field, and FillingData then puts
 * that bitmap into the image view.
 */
package com.pelbefen.kebang.activity.kz;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.pelbefen.kebang.BaseActivity;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.util.BitmapUtils;
import com.pelbefen.kebang.util.DataAsyncTaskObj;
import com.pelbefen.kebang.util.DebugUtil;
import com.pelbefen.kebang.vo.GpsAddress;

/**
 * GPS控制界面中的 请求图像页面
 * 
 */
public class QqtxActivity extends BaseActivity {

	private ImageView imgView;
	private Bitmap mBitmap;
	private String imgURL;

	@Override
	public void initView() {
		// Read as a serializable extra and cast to String, so the extra must be a String or null.
		imgURL = (String) getIntent().getSerializableExtra("imgURL");
		DebugUtil.i(TAG, "imgURL="+imgURL);
		setLoadView(R.layout.gps_kz_qqtx_activity,
				R.string.gpskz_qqtx);
		topLeftBtn.setImageResource(R.drawable.base_icon_title_04_zh);
		topRightBtn.setVisibility(View.INVISIBLE);
		imgView = (ImageView) findViewById(R.id.gps_kz_qqtx_activity_img);
	}

	@Override
	public void initData() {
		new GetImageTask(mContext).execute();
	}

	@Override
	public void initEvents() {
		

	}

	@Override
	public void onClickTopLeftBtn() {
		finish();
	}

	@Override
	public void onClickTopRightBtn() {
	}

	@Override
	public void iSocketResponse(String responseStr) {
		
	}
	
	/**
	 * The GpsAddress result type is not used; the loaded bitmap is passed back through the outer
	 * mBitmap field instead of the return value.
	 */
	private class GetImageTask extends DataAsyncTaskObj<GpsAddress> {

		public GetImageTask(Context context) {
			super(context);
		}

		@Override
		protected void initDataView() {
		}

		@Override
		protected void initDataEvent() {
		}

		@Override
		protected GpsAddress getDataList(String... params) throws Exception {
			// Stores the loaded bitmap in the shared field and returns null, so FillingData reads
			// the field, not its argument.
			mBitmap = BitmapUtils.loadImageFromUrl(imgURL);
			return null;
		}

		@Override
		protected void FillingData(GpsAddress obj) throws Exception {
			// When loading yields no bitmap, the image view keeps whatever it showed before.
			if(mBitmap != null){
				imgView.setImageBitmap(mBitmap);
			}
		}
	}
	
}
