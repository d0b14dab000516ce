/*
 * Shows the signed-in doctor's title, department, hospital and avatar from the application's
 * cached login info, and lets the user replace the avatar. Tapping the avatar row offers the
 * camera (request 101) or the gallery (request 100), and either result goes to startPhotoZoom,
 * which opens a square crop that returns a bitmap under request 102. setPicToView writes that
 * bitmap out and hands it to saveBitmap, which stores a timestamp-named JPEG and calls updataImage
 * to post it with signed common parameters. A code 0 reply updates the header image and the cached
 * avatar URL. The title, department and hospital rows open ApprovalActivity with a tag naming the
 * field.
 */
package net.kk.finddoctor.doctor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Locale;

import net.kk.finddoctor.doctor.R;
import net.kk.finddoctor.doctor.base.BaseActivity;
import net.kk.finddoctor.doctor.base.BaseApplication;
import net.kk.finddoctor.doctor.bean.EditPersonInfoBean;
import net.kk.finddoctor.doctor.http.SignUtil;
import net.kk.finddoctor.doctor.http.UrlBuilder;
import net.kk.finddoctor.doctor.utils.CheckNetUtils;
import net.kk.finddoctor.doctor.utils.DeviceManagerUtils;
import net.kk.finddoctor.doctor.utils.DisplayOptions;
import net.kk.finddoctor.doctor.utils.LogUtils;
import net.kk.finddoctor.doctor.utils.ProgressDialogUtils;
import net.kk.finddoctor.doctor.utils.ToastUtils;
import net.kk.finddoctor.doctor.view.ActionSheetDialog;

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_jobtitle,ll_department,ll_hospital,ll_avatar;
	private TextView tv_card,tv_dep,tv_hos,tv_title;
	private ImageView iv_head,iv_back;
	/**
	 * Shared by the camera, which writes its photo here, and setPicToView, which overwrites it
	 * with the cropped JPEG. It is set in initView, so initView must run before either flow
	 * starts.
	 */
	private File tempFile;
	/**
	 * Last cropped bitmap taken from the crop result, kept after the upload starts.
	 */
	private Bitmap bmp;
	private String pathFile="";
	/**
	 * Width and height in pixels asked of the crop. The size argument of startPhotoZoom is never
	 * read, so this value alone sets the output size.
	 */
	private int crop = 180; 
	/**
	 * Upload progress dialog, opened just before the post and closed by both response callbacks.
	 */
	private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		// Registers with the application's activity list; onDestroy removes it again.
		BaseApplication.getInstance().addActivity(this);
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.getInstance().removeActivity(this);
	}

	private void initView() {
		tv_card=(TextView)findViewById(R.id.tv_card);
		// The three labels are filled once from userinfo in the cached login info. The title goes
		// into tv_card, because tv_title is the page header.
		tv_card.setText(BaseApplication.getInstance().getLogin_info().userinfo.title);
		tv_dep=(TextView)findViewById(R.id.tv_dep);
		tv_dep.setText(BaseApplication.getInstance().getLogin_info().userinfo.deptname);
		tv_hos=(TextView)findViewById(R.id.tv_hos);
		tv_hos.setText(BaseApplication.getInstance().getLogin_info().userinfo.hospitalname);
		ll_jobtitle=(LinearLayout)findViewById(R.id.ll_jobtitle);
		ll_jobtitle.setOnClickListener(this);
		ll_department=(LinearLayout)findViewById(R.id.ll_department);
		ll_department.setOnClickListener(this);
		ll_hospital=(LinearLayout)findViewById(R.id.ll_hospital);
		ll_hospital.setOnClickListener(this);
		iv_head=(ImageView)findViewById(R.id.iv_head);
		// Loads the avatar URL asynchronously through the inherited imageLoader with the shared
		// display options.
		imageLoader.displayImage(BaseApplication.getInstance().getLogin_info().userinfo.avatar, iv_head, DisplayOptions.getOption());
		iv_back=(ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText("个人信息");
		ll_avatar=(LinearLayout)findViewById(R.id.ll_avatar);
		ll_avatar.setOnClickListener(this);
		
		// Creates the image directory under external storage if it is missing, so the camera has
		// somewhere to write tempFile.
		pathFile=Environment.getExternalStorageDirectory()+"/jiankang20/images";
		File fileDir=new File(pathFile);
		if(!fileDir.exists()){
			fileDir.mkdirs();
		}
		tempFile = new File(pathFile, "tmp_pic_logo.jpg");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_avatar:
			 // Two-item sheet. The cancel button does not dismiss it, but a touch outside does.
			 new ActionSheetDialog(this).builder().setTitle("选择头像").setCancelable(false).setCanceledOnTouchOutside(true).addSheetItem("相机", ActionSheetDialog.SheetItemColor.Red,new ActionSheetDialog.OnSheetItemClickListener() {
				 @Override
				 public void onClick(int which) {
					 Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					 // With EXTRA_OUTPUT the camera writes the full photo to tempFile, so request
					 // 101 reads that file and ignores the returned Intent.
					 intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
					 startActivityForResult(intent, 101);
				 }
			 }).addSheetItem("相册", ActionSheetDialog.SheetItemColor.Red,new ActionSheetDialog.OnSheetItemClickListener() {
				 @Override
				 public void onClick(int which) {
					 Intent intent = new Intent(Intent.ACTION_PICK);
					 intent.setType("image/*");
					 PersonalInfoActivity.this.startActivityForResult(intent, 100);
				 }
				 }).show();
			break;
		case R.id.ll_hospital:
			 // The three info rows differ only in the "tag" extra, which tells ApprovalActivity
			 // which field to edit.
			 Intent hos=new Intent(this,ApprovalActivity.class);
			 hos.putExtra("tag", "hospital");
			 startActivity(hos);
			break;
		case R.id.ll_department:
			 Intent dep=new Intent(this,ApprovalActivity.class);
			 dep.putExtra("tag", "department");
			 startActivity(dep);
			break;
		case R.id.ll_jobtitle:
			 Intent title=new Intent(this,ApprovalActivity.class);
			 title.putExtra("tag", "jobtitle");
			 startActivity(title);
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera result: crops the file the camera just wrote.
		if ( requestCode==101 && resultCode == RESULT_OK) {
		    startPhotoZoom(Uri.fromFile(tempFile), 150);
		    
		}
		// Request 100 is the gallery. The returned Uri is resolved to a file path through the DATA
		// column, and a file Uri of that path goes to the crop. A provider that gives no cursor, row,
		// column or path has the crop read the returned Uri itself.
		if(requestCode==100 && resultCode==RESULT_OK){
			Uri originalUri = data.getData();                     // 获得图片的uri
			String[] proj = {MediaStore.Images.Media.DATA};
			Cursor cursor = managedQuery(originalUri, proj, null, null, null);
			String path = null;
			//获得图片路径所在列的索引值
			int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			//将光标移至开头 ，这个很重要，不小心很容易引起越界
			if (column_index != -1 && cursor.moveToFirst()) {
				//最后根据索引值获取图片路径
				path = cursor.getString(column_index);
			}
			
			startPhotoZoom(path == null ? originalUri : Uri.fromFile(new File(path)), 150);
			LogUtils.logErro("kktest", path + "");
			LogUtils.logErro("kktest", "进来了！！！！！！！！！！！！");
		}
	    // 处理结果
	    if (requestCode == 102 && data != null) {
	        setPicToView(data);
	    }
	}
	
	/**
	 * Every image source ends here, and the result always comes back under request 102.
	 */
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");  
		// aspectX aspectY 是宽高的比例  
		intent.putExtra("aspectX", 1);  
		intent.putExtra("aspectY", 1);  
		// outputX outputY 是裁剪图片宽高  
		intent.putExtra("outputX", crop);  
		intent.putExtra("outputY", crop);  
		// return-data makes the crop put the bitmap itself in the "data" extra that setPicToView
		// reads. The small 180x180 output keeps that bitmap small enough to pass in an Intent.
		intent.putExtra("return-data", true); 
		startActivityForResult(intent, 102);
	}
	
	/**
	 * Writes the bitmap to tempFile at JPEG quality 80, then has saveBitmap write a second copy at
	 * quality 90, and that copy is the one uploaded.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			bmp = extras.getParcelable("data");
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(tempFile);
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				try {
					fos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			
			// The name is the current time in milliseconds, e.g. 1234 gives "1234.jpg". Each crop
			// therefore gets its own file in the external storage root, outside pathFile.
			saveBitmap(bmp, System.currentTimeMillis() + ".jpg");
		}
	}

	/**
	 * Any existing file with this name is deleted first. Write exceptions are only printed; the
	 * upload then finds no file and stops with a message.
	 */
	public void saveBitmap(Bitmap bm, String picName) {
		File f = new File(Environment.getExternalStorageDirectory(), picName);
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The upload runs even when the write above failed.
		updataImage(f);

	}
	
	private void updataImage(File f){
		// -1 is treated as no connection: only a toast is shown and nothing is sent.
		if (CheckNetUtils.getAPNType(this) == -1) {
			ToastUtils.ShowShort(this, R.string.network_failed);
		}else{
			RequestParams params=new RequestParams();
			//公共参数
			params.put("accesstoken",BaseApplication.getInstance().getLogin_info().token.accesstoken );
			params.put("apiversion","1");
			params.put("appversion",DeviceManagerUtils.version);
			params.put("deviceid",DeviceManagerUtils.id);
			// Spaces and "%20" are stripped from the device name and type before they are sent.
			params.put("devicename",DeviceManagerUtils.name.replace("%20","").replace(" ",""));
			params.put("devicetype",DeviceManagerUtils.type.replace("%20","").replace(" ",""));
			params.put("field","avatar");
			String time=new Date().getTime()+"";
			params.put("timestamp",time);
			String sign="accesstoken"+ BaseApplication.getInstance().getLogin_info().token.accesstoken+"apiversion1appversion"+DeviceManagerUtils.version+"deviceid"
					+ DeviceManagerUtils.id+"devicename"+DeviceManagerUtils.name+"devicetype"+DeviceManagerUtils.type+"fieldavatartimestamp"+time+"YOUR_SIGN_SECRET";
			sign=sign.toLowerCase(Locale.CHINA).replace(" ","").replace("%20","");
			String finalSign="";
			try {
				 // URL-encodes the lowercased string as UTF-8, then takes its MD5 through
				 // SignUtil. If encoding throws, an empty sign is sent.
				 finalSign= SignUtil.getMd5String(URLEncoder.encode(sign,"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			params.put("sign",finalSign);
			Log.i("PersonalInfoActivity","sign:"+finalSign);
			String url=UrlBuilder.getInstance().makeRequest("doctor/edit");
			try {
				 // Attaches the file as the multipart part "avatar". A missing file toasts and
				 // returns before the dialog opens, so nothing is left to close.
				 params.put("avatar",f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(PersonalInfoActivity.this, "头像上传失败!", Toast.LENGTH_SHORT).show();
				return;
			}
			AsyncHttpClient client=new AsyncHttpClient();
			dialog=ProgressDialogUtils.showDialog(PersonalInfoActivity.this, "正在上传图片中，请稍后...", true);
			client.post(url, params, new AsyncHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, String content) {
					ProgressDialogUtils.Close(dialog);
					// Parses the JSON body into EditPersonInfoBean, which provides the code,
					// message and data.url read below.
					Gson gson=new Gson();
					EditPersonInfoBean baseItem=gson.fromJson(content, EditPersonInfoBean.class);
					// Only code 0, which carries data, refreshes the header image and the cached
					// avatar URL. The server message is toasted for every response.
					if(baseItem.code==0){
						imageLoader.displayImage(baseItem.data.url, iv_head, DisplayOptions.getOption());
						String imgUrl=baseItem.data.url;
						BaseApplication.getInstance().getLogin_info().userinfo.avatar=imgUrl;
					}
					ToastUtils.ShowShort(PersonalInfoActivity.this, baseItem.message);
					LogUtils.logErro("kktest", content);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					ProgressDialogUtils.Close(dialog);
					// Any transport or HTTP failure gives the same toast, and the cached avatar is
					// left unchanged.
					Toast.makeText(PersonalInfoActivity.this, "头像上传失败!", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
}
