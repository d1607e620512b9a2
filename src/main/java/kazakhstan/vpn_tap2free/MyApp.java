/*
 * Sets up the application process: the constructor sets the start delay and repeat interval, and
 * onCreate runs base setup, records the instance, fills the config fields, starts Firebase, gives
 * WebView a per-process data directory on API 28 and later, then builds the Dagger component and
 * injects this object.
 */
package kazakhstan.vpn_tap2free;

import android.app.ActivityManager;
import android.app.Application;
import android.os.Build;
import android.os.Process;
import android.webkit.WebView;

import com.google.firebase.FirebaseApp;
import com.valtavo.lib.App;
import com.valtavo.lib.injection.AppComponent;
import com.valtavo.lib.injection.DaggerAppComponent;

import java.util.List;

public class MyApp extends App {

	public MyApp() {
		super();
		startDelayMs = 0;
		// 3 × 60 × 60 × 1000 = 10,800,000 ms.
		intervalMs = 3 * 60 * 60 * 1000;// 3 hours
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		instance = this;

		initConfig();

		FirebaseApp.initializeApp(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			String processName = Application.getProcessName();
			try {
				// Only secondary processes get a suffix; the main process, named after the
				// package, keeps the default WebView directory, and a failure there is ignored.
				if (!instance.getPackageName().equals(processName)) {
					WebView.setDataDirectorySuffix(processName);
				}
			} catch (Throwable ignored) {

			}
		}
		AppComponent.Builder builder = DaggerAppComponent.builder();
		builder.application(this);
		builder.build().inject(this);


	}

	@Override
	public final String getCurrentProcessName(App app) {
		ActivityManager activityManager = (ActivityManager) app.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
		// Returns the name of the entry whose pid matches this process, or null when none matches.
		for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
			if (processInfo.pid == Process.myPid()) {
				return processInfo.processName;
			}
		}
		return null;
	}

	@Override
	public final void initConfig() {
		countryCode = "kz";
		appVersion = "3.144";
		featureEnabled = true;
		extraFeatureEnabled = true;
	}
}
