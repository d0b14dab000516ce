package net.kk.finddoctor.doctor.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import net.kk.finddoctor.doctor.R;

import org.junit.Test;

/**
 * The app's start in Robolectric, its host here: mvn -q test -Dtest=StartApp [-Dmobile=13800000001].
 * Launches LogoActivity (BaseApplication comes from the manifest) against the backend stand-in, follows the first
 * launch through the guide and the login screen, logs in with the code the server printed, and prints each screen.
 */
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		open(LogoActivity.class, null);
		GuideViewActivity guide = show(open(GuideViewActivity.class, assertStarted(GuideViewActivity.class)));
		guide.findViewById(R.id.btn_start).performClick();
		LoginActivity login = show(open(LoginActivity.class, assertStarted(LoginActivity.class)));
		logIn(login, System.getProperty("mobile", DOCTOR));
		MainActivity main = open(MainActivity.class, null);
		waitFor(() -> (int) field(main, "pageIndex") == 2);
		main.findViewById(R.id.iv_my).performClick();
		show(main);
	}

	static <T extends Activity> T show(T activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
		return activity;
	}

	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				String row = texts(adapter.getView(i, null, (ViewGroup) view));
				if (!row.isEmpty()) {
					System.out.println("   -" + row);
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		String texts = view instanceof TextView ? " " + ((TextView) view).getText() : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts += texts(((ViewGroup) view).getChildAt(i));
		}
		return texts;
	}
}
