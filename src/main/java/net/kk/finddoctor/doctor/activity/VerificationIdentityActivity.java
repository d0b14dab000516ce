/*
 * Lets a doctor attach four images (avatar, certificate, workcard, idcard) and then submit them
 * with the name, hospital and department passed in by the launching Intent. Each image comes from
 * the camera or the gallery and is uploaded at once as multipart data to file/uploadimage. The
 * server's returned path for it is kept in a field. The "next" button sends those four paths and
 * the Intent values to doctor/complete through Volley. On success it updates the cached login
 * info, opens WaitCheckedActivity and closes both this screen and CompleteInfoActivity, so every
 * image has to upload successfully before submission is possible.
 */
package net.kk.finddoctor.doctor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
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

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.kk.finddoctor.doctor.R;
import net.kk.finddoctor.doctor.base.BaseActivity;
import net.kk.finddoctor.doctor.base.BaseApplication;
import net.kk.finddoctor.doctor.bean.BaseItem;
import net.kk.finddoctor.doctor.bean.UpDataImageBean;
import net.kk.finddoctor.doctor.http.ContantsParms;
import net.kk.finddoctor.doctor.http.GsonRequestPost;
import net.kk.finddoctor.doctor.http.SignUtil;
import net.kk.finddoctor.doctor.http.UrlBuilder;
import net.kk.finddoctor.doctor.utils.CheckNetUtils;
import net.kk.finddoctor.doctor.utils.DeviceManagerUtils;
import net.kk.finddoctor.doctor.utils.DisplayOptions;
import net.kk.finddoctor.doctor.utils.LogUtils;
import net.kk.finddoctor.doctor.utils.ProgressDialogUtils;
import net.kk.finddoctor.doctor.utils.ShowLoginUtils;
import net.kk.finddoctor.doctor.utils.ToastUtils;
import net.kk.finddoctor.doctor.view.ActionSheetDialog;

public class VerificationIdentityActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_next,tv_title;
	private ImageView iv_idcard,iv_certificate,iv_workcard,iv_avatar,iv_back;
	private LinearLayout ll_idcard,ll_certificate,ll_workcard,ll_avatar;
	private RequestQueue mRequestQueue;
	/**
	 * The first four hold server paths returned by each successful upload and stay null until
	 * then; the last three come from Intent extras and are sent unchanged on submit.
	 */
	private String avatar,certificate,workcard,idcard,username,hospitalname,deptname;
	/**
	 * Shared by the upload and submit flows; each new progress dialog replaces the reference, so
	 * only the latest one can be closed through it.
	 */
	private Dialog dialog;
	/**
	 * Request codes: the hundreds digit picks the image kind and the last digit picks camera (0)
	 * or gallery (1). onActivityResult, updataImage and the upload callback all switch on these,
	 * so they must stay distinct.
	 */
	private final int AVATAR_CAREMA=100;
	private final int AVATAR_PHOTO=101;
	private final int WORKCARD_CAREMA=200;
	private final int WORKCARD_PHOTO=201;
	private final int CERTIFICATE_CAREMA=300;
	private final int CERTIFICATE_PHOTO=301;
	private final int IDCARD_CAREMA=400;
	private final int IDCARD_PHOTO=401;
	
	/**
	 * Kind tags passed to showActionSheetDialog, which turns them into the request codes above.
	 */
	private final int AVATAR=1;
	private final int WORKCARD=2;
	private final int CERTIFICATE=3;
	private final int IDCARD=4;
	
	/**
	 * File the camera is told to write to; it is set each time the camera item is chosen and read
	 * back in updataCameraImage.
	 */
	private Uri imageUri;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verificationidentity);
		mRequestQueue=Volley.newRequestQueue(this);
		username=getIntent().getStringExtra("username");
		hospitalname=getIntent().getStringExtra("hospitalname");
		deptname=getIntent().getStringExtra("deptname");
		// Restores the camera target, since this activity can be recreated while the camera app is
		// in front.
		if (savedInstanceState != null) {
			imageUri = savedInstanceState.getParcelable("imageUri");
		}
		BaseApplication.getInstance().addActivity(this);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.getInstance().removeActivity(this);
		// Stops the dispatcher threads started by Volley.newRequestQueue in onCreate.
		mRequestQueue.stop();
	}

	/** Keeps the camera's output Uri for the result, in case this screen is recreated meanwhile. */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageUri", imageUri);
	}

	private void initView() {
		tv_next=(TextView) findViewById(R.id.tv_next);
		tv_next.setOnClickListener(this);
		iv_idcard=(ImageView) findViewById(R.id.iv_idcard);
		iv_certificate=(ImageView) findViewById(R.id.iv_certificate);
		iv_workcard=(ImageView) findViewById(R.id.iv_workcard);
		iv_avatar=(ImageView) findViewById(R.id.iv_avatar);
		ll_idcard=(LinearLayout) findViewById(R.id.ll_idcard);
		ll_idcard.setOnClickListener(this);
		ll_certificate=(LinearLayout) findViewById(R.id.ll_certificate);
		ll_certificate.setOnClickListener(this);
		ll_workcard=(LinearLayout) findViewById(R.id.ll_workcard);
		ll_workcard.setOnClickListener(this);
		ll_avatar=(LinearLayout) findViewById(R.id.ll_avatar);
		ll_avatar.setOnClickListener(this);
		iv_back=(ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText("验证身份");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_idcard:
			showActionSheetDialog(IDCARD);
			break;
        case R.id.ll_certificate:
        	showActionSheetDialog(CERTIFICATE);
			break;
        case R.id.ll_workcard:
        	showActionSheetDialog(WORKCARD);
			break;
        case R.id.ll_avatar:
        	showActionSheetDialog(AVATAR);
			break;
        // Checked in a fixed order; the first missing image shows its prompt and returns, so
        // updataCheck runs only when all four paths are set.
        case R.id.tv_next:
        	if (avatar==null) {
   			 ToastUtils.ShowShort(getApplicationContext(),
						"请上传头像");return;}
        	if (certificate==null) {
      			 ToastUtils.ShowShort(getApplicationContext(),
   						"请上传执业证书");return;}
        	if (workcard==null) {
      			 ToastUtils.ShowShort(getApplicationContext(),
   						"请上传工牌");return;}
        	if (idcard==null) {
      			 ToastUtils.ShowShort(getApplicationContext(),
   						"请上传身份证");return;}
			updataCheck();
			
			break;
        case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void updataCheck()
	{
		// A result of -1 from getAPNType is treated as having no connection; nothing is sent and
		// no dialog is shown.
		if (CheckNetUtils.getAPNType(this) == -1) {
			ToastUtils.ShowShort(this, R.string.net_failed);
		} else {
			LogUtils.logErro("kktest", "username"+username+"hospitalname"+hospitalname+"deptname"+deptname);
			Map<String, String> params = new HashMap<String, String>();
			params.putAll(UrlBuilder.getInstance().getDefaultParams());
			params.put("avatar", avatar);
			params.put("certificate", certificate);
			params.put("workcard", workcard);
			params.put("idcard", idcard);
			params.put("username", username);
			params.put("hospitalname", hospitalname);
			params.put("deptname", deptname);
			params.put("accesstoken",
					BaseApplication.getInstance().getLogin_info().token.accesstoken);
			// The sign is computed over the map before it is added, so it must stay the last put.
			params.put("sign", SignUtil.getFialSign(params));
			// This URL, with the params in it, is only logged; the request itself posts to the
			// bare endpoint with the params as its body.
			String url = UrlBuilder.getInstance().makeRequest(params,
					"doctor/complete");
			LogUtils.logErro("kktest", url);
			GsonRequestPost<BaseItem> gsonRequest = new GsonRequestPost<BaseItem>(
					UrlBuilder.getInstance().makeRequest("doctor/complete"), BaseItem.class, null,
					LoadDataListener(), DataErrorListener(), params);
			mRequestQueue.add(gsonRequest);
			// The dialog is shown after queuing; both Volley listeners close it.
			dialog = ProgressDialogUtils.showDialog(this,
					"正在加载中，请稍后...", true);
		}
	}
		/**
		 * Code 0 copies the submitted values into the cached userinfo, sets status to 1 and moves
		 * on to WaitCheckedActivity. Token-invalid or token-overdue codes send the user to login.
		 * Any other code only shows the server message.
		 */
		private Response.Listener<BaseItem> LoadDataListener() {
			return new Response.Listener<BaseItem>() {
				@Override
				public void onResponse(BaseItem response) {
					ProgressDialogUtils.Close(dialog);
					ToastUtils.ShowShort(getApplicationContext(), response.message);
					if (response.code==0) {
						BaseApplication.getInstance().getLogin_info().userinfo.avatar=avatar;
						BaseApplication.getInstance().getLogin_info().userinfo.username=username;
						BaseApplication.getInstance().getLogin_info().userinfo.hospitalname=hospitalname;
						BaseApplication.getInstance().getLogin_info().userinfo.deptname=deptname;
						BaseApplication.getInstance().getLogin_info().userinfo.status=1;
						Intent intent = new Intent(VerificationIdentityActivity.this, WaitCheckedActivity.class);
						startActivity(intent);
						CompleteInfoActivity.getInstance().finish();
						finish();
					}
					else if (response.code==ContantsParms.TOKEN_INVALID||response.code==ContantsParms.TOKEN_OVERDUE) {
						ShowLoginUtils.showLogin(VerificationIdentityActivity.this);
						finish();
					}
				}
			};
		}

		private Response.ErrorListener DataErrorListener() {
			return new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					ProgressDialogUtils.Close(dialog);
					ToastUtils.ShowShort(getApplicationContext(),
							R.string.network_failed);
				}
			};
		}
		
		/**
		 * TAG decides which request code the chosen source is started with, so the result can be
		 * routed back to the right image.
		 */
		private void showActionSheetDialog(final int TAG) {
			new ActionSheetDialog(this).builder()
			.setTitle("选择图片")
			.setCancelable(false)
			.setCanceledOnTouchOutside(true)
			.addSheetItem("相机", ActionSheetDialog.SheetItemColor.Red,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							Intent camera=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            camera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                            // Every capture writes the same file name in the external storage
                            // root, so a new photo replaces the previous one. The Uri is kept in a
                            // field because with EXTRA_OUTPUT the camera's result Intent may not
                            // carry the image.
                            imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                            		"aa.png"));
							camera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
							switch (TAG) {
							case AVATAR:
								startActivityForResult(camera, AVATAR_CAREMA);
								break;
							case WORKCARD:
								startActivityForResult(camera, WORKCARD_CAREMA);
								break;
							case CERTIFICATE:
								startActivityForResult(camera, CERTIFICATE_CAREMA);
								break;
							case IDCARD:
								startActivityForResult(camera, IDCARD_CAREMA);
								break;

							default:
								break;
							}
							
						}
					})
			.addSheetItem("相册", ActionSheetDialog.SheetItemColor.Red,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							Intent picture=new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							switch (TAG) {
							case AVATAR:
								startActivityForResult(picture, AVATAR_PHOTO);
								break;
							case WORKCARD:
								startActivityForResult(picture, WORKCARD_PHOTO);
								break;
							case CERTIFICATE:
								startActivityForResult(picture, CERTIFICATE_PHOTO);
								break;
							case IDCARD:
								startActivityForResult(picture, IDCARD_PHOTO);
								break;

							default:
								break;
							}
							
						}
					})
			.show();
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Cancelled or failed picks fall straight through to super without touching any image.
			if (resultCode==RESULT_OK) {
			switch (requestCode) {
			case AVATAR_CAREMA:
			case WORKCARD_CAREMA:
			case CERTIFICATE_CAREMA:
			case IDCARD_CAREMA:
				updataCameraImage(data, requestCode);
				
				break;
			case AVATAR_PHOTO:
			case WORKCARD_PHOTO:
			case CERTIFICATE_PHOTO:
			case IDCARD_PHOTO:
				updataPhotoImage(data, requestCode);
				break;

			default:
				break;
			}}
			super.onActivityResult(requestCode, resultCode, data);
		}

		private void updataCameraImage(Intent data, int requestCode) {
			String[] strs;
			LogUtils.logErro("kktest", imageUri.toString());
			strs=imageUri.toString().split("//");
			String picturePath = strs[1];
			File file=new File(picturePath);
			updataImage(file,requestCode);
		}

		private void updataPhotoImage(Intent data, int requestCode) {
			Uri selectedImage = data.getData();
			// Asks the provider for the DATA column, which holds a filesystem path when the
			// provider exposes one.
			String[] filePathColumns = { MediaStore.Images.Media.DATA };
			Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
			String picturePath = null;
			if (c != null) {
				int columnIndex = c.getColumnIndex(filePathColumns[0]);
				// An empty cursor or a provider without that column (index -1) leaves picturePath
				// null, which routes the image through copyImage below.
				if (c.moveToFirst() && columnIndex != -1) {
					picturePath = c.getString(columnIndex);
				}
				c.close();
			}
			File file = picturePath == null ? copyImage(selectedImage) : new File(picturePath);
				updataImage(file,requestCode);
		}

		/**
		 * For a provider with no file path behind the Uri: its bytes are read through the Uri into
		 * a file of the app's. A failed read leaves no file.
		 */
		private File copyImage(Uri uri) {
			// Fixed name in the cache dir, so each copy overwrites the one before.
			File file = new File(getCacheDir(), "picked.png");
			try (InputStream in = getContentResolver().openInputStream(uri);
					OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Removing the partial file makes updataImage's exists() check report the failed
				// upload.
				file.delete();
			}
			return file;
		}
		
		private void updataImage(File file,final int requestCode){
			if (CheckNetUtils.getAPNType(this) == -1) {
				ToastUtils.ShowShort(this, R.string.network_failed);
			} else if (!file.exists()) {
				Toast.makeText(this, "上传图片失败", Toast.LENGTH_SHORT).show();
			} else {
				try {
					// The limit is 4 × 1024 × 1024 = 4194304 bytes. If sizing throws, the error is
					// printed and the upload goes ahead.
					if (getFileSize(file)>1024*1024*4) {
						 ToastUtils.ShowShort(this, "上传图片不能超过4M");
						 ProgressDialogUtils.Close(dialog);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				RequestParams params=new RequestParams();
				params.put("accesstoken", BaseApplication.getInstance().getLogin_info().token.accesstoken);
				params.put("apiversion", "1");
				params.put("appversion", DeviceManagerUtils.version);
				params.put("deviceid", DeviceManagerUtils.id);
				// Spaces and "%20" are stripped from device name and type here; the sign string
				// gets the same stripping below, so the sent values and the signed values match.
				params.put("devicename", DeviceManagerUtils.name.replace("%20", "").replace(" ", ""));
				params.put("devicetype", DeviceManagerUtils.type.replace("%20", "").replace(" ", ""));
				String fieldvalue = null;
				switch(requestCode)
				{
				case AVATAR_CAREMA:
				case AVATAR_PHOTO:
					fieldvalue="avatar";
					break;
				case WORKCARD_CAREMA:
				case WORKCARD_PHOTO:
					fieldvalue="workcard";
					break;
				case CERTIFICATE_CAREMA:
				case CERTIFICATE_PHOTO:
					fieldvalue="certificate";
					break;
				// Covers IDCARD_CAREMA and IDCARD_PHOTO, and also maps any other code to "idcard".
				default:
					fieldvalue="idcard";
				}
				params.put("field", fieldvalue);
				// Milliseconds since the epoch; the same string goes into both the param and the
				// sign.
				String time = new Date().getTime() + "";
				params.put("timestamp", time);

				// Signature: ordered key/value pairs plus key, lowercased, URL-encoded, then MD5
				String sign = "accesstoken"
						+ BaseApplication.getInstance().getLogin_info().token.accesstoken
						+ "apiversion" + 1 + "appversion" + DeviceManagerUtils.version
						+ "deviceid" + DeviceManagerUtils.id + "devicename" + DeviceManagerUtils.name
						+ "devicetype" + DeviceManagerUtils.type + "field" + fieldvalue + "timestamp"
						+ time + "123456";
				// Keys are concatenated in alphabetical order, so a new param must be inserted at
				// its sorted place. The whole string is lowercased with a fixed locale and
				// stripped of spaces and "%20", then URL-encoded as UTF-8 before MD5.
				sign = sign.toLowerCase(Locale.CHINA).replace(" ", "")
						.replace("%20", "");
				String finalsign = "";
				try {
					finalsign = SignUtil.getMd5String(URLEncoder.encode(sign, "UTF-8"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				params.put("sign", finalsign);
				Log.i("PersonalInfoActivity", "sign:"+finalsign);
				String url=UrlBuilder.getInstance().makeRequest("file/uploadimage");
				try {
					// If the file can't be opened, the error is printed and the request is still
					// posted without filedata.
					params.put("filedata", file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				AsyncHttpClient client = new AsyncHttpClient();
				dialog = ProgressDialogUtils.showDialog(this,
						"正在上传图片中，请稍后...", true);
				client.post(url, params,new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						ProgressDialogUtils
						.Close(dialog);
						// The body is parsed as UpDataImageBean. On code 0, data.url is shown in
						// the matching ImageView and data.path is stored for submission. The url
						// is for display and the path is what doctor/complete receives.
						UpDataImageBean baseItem = new Gson().fromJson(
								content, UpDataImageBean.class);
						if (baseItem.code==0) {
							switch (requestCode) {
							case AVATAR_CAREMA:
							case AVATAR_PHOTO:
								imageLoader.displayImage(baseItem.data.url, iv_avatar,
										DisplayOptions.getOption());
								avatar=baseItem.data.path;
								break;
							case WORKCARD_CAREMA:
							case WORKCARD_PHOTO:
								imageLoader.displayImage(baseItem.data.url, iv_workcard,
										DisplayOptions.getOption());
								workcard=baseItem.data.path;
								break;
							case CERTIFICATE_CAREMA:
							case CERTIFICATE_PHOTO:
								imageLoader.displayImage(baseItem.data.url, iv_certificate,
										DisplayOptions.getOption());
								certificate=baseItem.data.path;
								break;

							default:
								imageLoader.displayImage(baseItem.data.url, iv_idcard,
										DisplayOptions.getOption());
								idcard=baseItem.data.path;
								break;
							}
						}
						// The server message is shown whether or not the upload succeeded.
						ToastUtils.ShowShort(VerificationIdentityActivity.this, baseItem.message);
						LogUtils.logErro("kktest", content);
					}
					@Override
					public void onFailure(Throwable e, String data) {
						ProgressDialogUtils
						.Close(dialog);
						Toast.makeText(VerificationIdentityActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();

					}

				});
				
			}
		}
		
		/**
		 * Reads the size as FileInputStream.available(). For a missing file, it creates an empty
		 * file at that path and returns 0. updataImage only calls it after its own exists() check.
		 */
		private static long getFileSize(File file) throws Exception
	    {
	        long size = 0;
	        if (file.exists())
	        {
	            FileInputStream fis = new FileInputStream(file);
	            size = fis.available();
	            fis.close();
	        }
	        else
	        {
	            file.createNewFile();
	            Log.e("获取文件大小", "文件不存在!");
	        }
	        return size;
	    }

}
