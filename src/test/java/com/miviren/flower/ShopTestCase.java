package com.miviren.flower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.miviren.flower.activity.mine.LoginActivity;
import com.miviren.flower.app.FlowerApplication;
import com.miviren.flower.bean.UserInfo;
import com.miviren.flower.db.FlowerDBHelper;
import com.miviren.flower.db.FlowerDBService;
import com.miviren.flower.protocol.FlowerHttpClient;
import com.miviren.flower.protocol.ProtocolService;
import com.miviren.flower.utils.ScreenManager;
import com.miviren.flower.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpCoreContext;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import shopserver.ShopServer;

/**
 * Base of the app's tests: Robolectric hosts the app, and the shop server's replacement runs in
 * this JVM, with the app's API setting pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {

	/** One server for the run: ProtocolService reads its address once, when it loads. */
	protected static final String API_URL = startShopServer();

	private static final AtomicInteger users = new AtomicInteger();

	static String startShopServer() {
		String url = System.getProperty("flower.api.url");
		if (url == null) {
			url = ShopServer.start(0).baseUrl();
			System.setProperty("flower.api.url", url);
		}
		return url;
	}

	/** The app fetches some lists only on Wi-Fi; Robolectric's default network is mobile. */
	@Before
	public void onWifi() {
		setNetwork(ConnectivityManager.TYPE_WIFI, true);
	}

	/**
	 * Each test gets a fresh app, but the app's singletons are static and would keep the last
	 * test's database, context, activity stack and chosen address.
	 */
	@Before
	public void freshSingletons() throws Exception {
		for (Class<?> owner : new Class<?>[] { FlowerDBService.class, FlowerDBHelper.class, ProtocolService.class, ScreenManager.class }) {
			for (Field field : owner.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == owner) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		Utils.CART_SELECT_ADDRESS = null;
	}

	protected static void setNetwork(int type, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** Status and body that requests to URLs holding a key get in place of the server's answer. */
	static final Map<String, Object[]> fakes = new ConcurrentHashMap<String, Object[]>();
	/** The bodies of the requests that got such an answer, in order. */
	static final List<String> faked = new CopyOnWriteArrayList<String>();

	/** From now until endFakes, requests to URLs holding key get this status and body. */
	static void answer(String key, int status, String body) {
		client().removeResponseInterceptorByClass(Fake.class);
		client().addResponseInterceptor(new Fake());
		fakes.put(key, new Object[] { status, body });
	}

	@After
	public void serverAnswersAgain() {
		endFakes();
	}

	static void endFakes() {
		fakes.clear();
		faked.clear();
		client().removeResponseInterceptorByClass(Fake.class);
	}

	private static DefaultHttpClient client() {
		return (DefaultHttpClient) asyncClient().getHttpClient();
	}

	/** The app's one HTTP client. */
	private static AsyncHttpClient asyncClient() {
		try {
			Field field = FlowerHttpClient.class.getDeclaredField("client");
			field.setAccessible(true);
			return (AsyncHttpClient) field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static final class Fake implements HttpResponseInterceptor {
		@Override
		public void process(HttpResponse response, HttpContext context) throws IOException {
			HttpRequest request = HttpCoreContext.adapt(context).getRequest();
			for (Map.Entry<String, Object[]> fake : fakes.entrySet()) {
				if (request.getRequestLine().getUri().contains(fake.getKey())) {
					faked.add(EntityUtils.toString(((HttpEntityEnclosingRequest) request).getEntity()));
					EntityUtils.consume(response.getEntity());
					response.setStatusCode((Integer) fake.getValue()[0]);
					response.setEntity(new StringEntity((String) fake.getValue()[1], "UTF-8"));
				}
			}
		}
	}

	/**
	 * Server answers and image loads still on their way belong to this test's app: they end here
	 * and their answers run on this test's looper, also the loads that those answers start, and the
	 * next test inits its own loader.
	 */
	@After
	public void finishAnswersAndImageLoads() throws Exception {
		ImageLoader.getInstance().resume();
		for (int round = 0; round < 20; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			long end = System.currentTimeMillis() + 5000;
			while (!quiet() && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				break;
			}
		}
		ImageLoader.getInstance().destroy();
	}

	/** No request, image hand-out or image load is queued or running, checked twice 20 ms apart. */
	protected static boolean quiet() {
		try {
			if (!poolsIdle()) {
				return false;
			}
			Thread.sleep(20);
			return poolsIdle();
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static boolean poolsIdle() throws ReflectiveOperationException {
		Field field = ImageLoader.class.getDeclaredField("engine");
		field.setAccessible(true);
		Object engine = field.get(ImageLoader.getInstance());
		List<Object> pools = new ArrayList<Object>();
		pools.add(asyncClient().getThreadPool());
		for (String name : new String[] { "taskDistributor", "taskExecutor", "taskExecutorForCachedImages" }) {
			Field executor = engine.getClass().getDeclaredField(name);
			executor.setAccessible(true);
			pools.add(executor.get(engine));
		}
		for (Object pool : pools) {
			ThreadPoolExecutor executor = (ThreadPoolExecutor) pool;
			if (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/** Runs the main looper, where the server's answers arrive, until the condition holds. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets answers already on their way arrive: for checks that nothing changed. */
	protected static void settle() {
		long end = System.currentTimeMillis() + 1500;
		waitFor("the looper", () -> System.currentTimeMillis() > end);
	}

	protected static FlowerDBService db() {
		return FlowerDBService.instance(RuntimeEnvironment.getApplication());
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The screen the activity started last, which must be the one given. */
	protected static Intent started(Activity from, Class<?> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Registers a new user through the login screen, which logs them in. */
	protected static UserInfo registerNewUser() {
		String phone = "139" + String.format("%08d", (System.nanoTime() / 1000 + users.incrementAndGet()) % 100000000);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_switch_text).performClick();
		((EditText) login.findViewById(R.id.login_username_edit)).setText("user" + phone.substring(7));
		((EditText) login.findViewById(R.id.login_phone_edit)).setText(phone);
		((EditText) login.findViewById(R.id.login_password_edit)).setText("secret");
		login.findViewById(R.id.login_submit_btn).performClick();
		waitFor("the new user's login", () -> FlowerApplication.getInstance().isLogin() != null);
		return FlowerApplication.getInstance().isLogin();
	}
}
