/*
 * Provides the Android-side services of the game framework from one lazily created singleton:
 * render type choice, texture atlas building, in-place image patching, asset loading, native
 * sign-in, and in-app purchases. Atlas building is two-step: makeAtlasImagesWithPallette packs and
 * draws atlases into a locked queue, and commitAtlases later retargets the packed images onto
 * them. Billing calls start at getBillingHelper, which connects once and hands every waiter the
 * same result, then go through holdBillingHelperForAsynch, which runs store operations one at a
 * time on the main looper. Each purchase is sent to a server from a background thread and consumed
 * only after the server accepts it.
 */
package com.welvoto.framework;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.ViewConfiguration;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.melnoren.rpg.LastLimitActivity;
import com.melnoren.rpg.R;
import com.welvoto.support.DelegateData;
import com.welvoto.support.NetworkHelper;
import com.welvoto.support.texturespacking.TexturePackedRes;
import com.welvoto.support.texturespacking.TexturePackerSettings;
import com.welvoto.support.texturespacking.TexturesPacker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageCommonPart;

import org.json.JSONObject;

/**
 * Registered as the billing client's purchase listener in the constructor, so store purchase
 * results arrive in onPurchasesUpdated.
 */
public class FrameWork implements PurchasesUpdatedListener {
	public static final boolean IS_COLOR_BLEND_SUPPORTED = true;

	public static final int PLATFORM_TYPE_APPLET = 0;
	public static final int PLATFORM_TYPE_J2ME = 1;
	public static final int PLATFORM_TYPE_ANDROID = 2;
	public static final int PLATFORM_TYPE_IOS = 3;

	public static final int ACTIVITY_RESULT_CODE_BUY = 20022;

	public static final boolean IS_NATIVE_CLICK_SOUND_AVAILABLE = false;

	/**
	 * Created on the first getInstance call; the constructor reads the activity's static instance,
	 * so that activity must exist first.
	 */
	private static FrameWork instance = null;
	private static final Object instLock = new Object();

	public static final int RENDER_TYPE_BLITTING = 1;
	public static final int RENDER_TYPE_OPENGL = 2;

	private int currentRenderType = RENDER_TYPE_OPENGL;

	/**
	 * Atlases drawn but not yet applied: each pair holds the atlas bitmap wrapper and the packed
	 * placement of every image in it; guarded by locking on the list itself.
	 */
	private final LinkedList<Pair<ImageCommonPart, LinkedList<TexturePackedRes<Image>>>> forAtlasList = new LinkedList<Pair<ImageCommonPart, LinkedList<TexturePackedRes<Image>>>>();

	private final Object listenerLock = new Object();
	private FrameWorkEventsListener eventsListener = null;

	public void setListener(FrameWorkEventsListener eventsListener){
		synchronized (listenerLock){
			this.eventsListener = eventsListener;
		}
	}

	/**
	 * Code 0 reports an unsupported texture size and code 1 an external exit; any other code, or
	 * no listener, does nothing.
	 */
	public void notifyListener(int typeOfEvent){
		synchronized (listenerLock){
			if(eventsListener != null){
				if(typeOfEvent == 0){
					eventsListener.unsupportedTextureSize();
				}
				if(typeOfEvent == 1){
					eventsListener.externalExitEvent();
				}
			}
		}
	}

	/**
	 * Double-checked creation: the unlocked read avoids locking once the instance exists, and the
	 * second check under the lock stops two racing threads from both constructing it.
	 */
	public static FrameWork getInstance() {
		if (FrameWork.instance != null) {
			return FrameWork.instance;
		} else {
			synchronized (FrameWork.instLock) {
				if (FrameWork.instance == null) {
					FrameWork.instance = new FrameWork();
				}
				return FrameWork.instance;
			}
		}
	}

	public boolean isSupportRenderType(int renderType){
		return renderType == RENDER_TYPE_BLITTING || renderType == RENDER_TYPE_OPENGL;
	}
	
	public int getCurrentRenderType() {
		return currentRenderType;
	}

	/**
	 * A value other than blitting or OpenGL is ignored and the previous render type stays.
	 */
	public void setCurrentRenderType(int renderType){
		if(isSupportRenderType(renderType)){
			currentRenderType = renderType;
		}
	}

	/**
	 * Skips null and non-atlassiable elements; the LinkedHashSet keeps first-seen order and drops
	 * an element already added. Nothing is applied to the images here; the atlas only becomes
	 * active after commitAtlases.
	 */
	public void makeAtlasImagesWithPallette(Vector images, boolean usePallet){
		TexturePackerSettings settings = new TexturePackerSettings();
		// Lets the packer grow the atlas as far as needed, and packs sprites edge to edge with no
		// gap.
		settings.sizeType = TexturePackerSettings.SizeType.GROW_UNLIMIT;
		settings.spriteSpacing = 0;

		TexturesPacker<Image> texturesPacker = new TexturesPacker<Image>(settings);
		LinkedHashSet<Image> list = new LinkedHashSet<Image>();
		for(Object elObj : images){
			if(elObj != null){
				Image el = (Image)elObj;
				if(el.isAtlassiable()){
					list.add(el);
				}
			}
		}

		Image palleteImage = null;
		if(usePallet){
			// A 3x3 all-white block is packed with the sprites so the atlas carries a known white
			// area.
			palleteImage = Image.createImageByBitmap(3, 3);
			Graphics g = palleteImage.getGraphics();
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, 3, 3);
			list.add(palleteImage);
		}
		texturesPacker.calculate(list);

		// The atlas bitmap takes the size the packer computed for the whole set.
		Bitmap result = Bitmap.createBitmap(texturesPacker.getRootWidth(), texturesPacker.getRootHeight(), Bitmap.Config.ARGB_8888);
		Canvas renderTarget = new Canvas(result);

		ImageCommonPart forAtlasImage = new ImageCommonPart();
		forAtlasImage.image = result;
		forAtlasImage.id = ImageCommonPart.createId();
		forAtlasImage.bitMask = null;
		// The atlas bitmap may be recycled once it has been uploaded to OpenGL.
		forAtlasImage.recycleAfterOGLCreate = true;

		LinkedList<TexturePackedRes<Image>> resList = texturesPacker.getResult();

		if(usePallet){
			TexturePackedRes<Image> palleteRes = null;
			for(TexturePackedRes<Image> el : resList){
				if(el.getTag() == palleteImage){
					palleteRes = el;
					break;
				}
			}

			if(palleteRes != null){
				// The +1 points at the centre pixel of the 3x3 block, whose eight neighbours are
				// also white; if the block is placed at (40,8) the zone becomes (41,9).
				forAtlasImage.palleteZoneX = (short)(palleteRes.getX() + 1);
				forAtlasImage.palleteZoneY = (short)(palleteRes.getY() + 1);
			}
		}

		for(TexturePackedRes<Image> el : resList){
			Image image = el.getTag();
			// Copies each image's own sub-rectangle (x, y, width, height inside its shared bitmap)
			// to the spot the packer assigned, at the same size.
			renderTarget.drawBitmap(image.commonPart.image, new Rect(image.x, image.y, image.x + image.width, image.y + image.height), new Rect(el.getX(), el.getY(), el.getX() + image.width, el.getY() + image.height), null);
		}

		synchronized (forAtlasList){
			forAtlasList.add(new Pair<ImageCommonPart, LinkedList<TexturePackedRes<Image>>>(forAtlasImage, resList));
		}
	}

	/**
	 * Points every packed image at its atlas and offset, then empties the queue, so calling it
	 * again applies nothing until a new atlas is made.
	 */
	public void commitAtlases(){
		synchronized (forAtlasList){
			if(forAtlasList.size() > 0){
				for(Pair<ImageCommonPart, LinkedList<TexturePackedRes<Image>>> atlas : forAtlasList){
					for(TexturePackedRes<Image> el : atlas.second){
						el.getTag().makeAtlased(atlas.first, el.getX(), el.getY());
					}
				}
				forAtlasList.clear();
			}
		}
	}

	/**
	 * Rebuilds toImg's bitmap with placeImage scaled by placeToImageScale/placeToMySizeScale at
	 * (x, y), keeping the old pixels everywhere else. Integer division truncates: a 64-pixel-wide
	 * image with scales 3 and 2 becomes 96 pixels wide, with 5 and 3 it becomes 106.
	 */
	public void replaceInImage(Image toImg, Image placeImage, int x, int y, int placeToImageScale, int placeToMySizeScale){
		int scaledW = placeImage.commonPart.image.getWidth()*placeToImageScale/placeToMySizeScale;
		int scaledH = placeImage.commonPart.image.getHeight()*placeToImageScale/placeToMySizeScale;

		Bitmap newImage = Bitmap.createBitmap(toImg.commonPart.image.getWidth(), toImg.commonPart.image.getHeight(), Bitmap.Config.ARGB_8888);
		newImage.eraseColor(0);
		Canvas renderTarget = new Canvas(newImage);

		Paint pain = new Paint();
		// Filtering is off so scaled pixels stay sharp rather than blended.
		pain.setFilterBitmap(false);
		renderTarget.drawBitmap(placeImage.commonPart.image, new Rect(0, 0, placeImage.commonPart.image.getWidth(), placeImage.commonPart.image.getHeight()), new Rect(x, y, x + scaledW, y + scaledH), pain);


		Rect myScreen = new Rect(0, 0, toImg.commonPart.image.getWidth(), toImg.commonPart.image.getHeight());
		Rect replicaScreen = new Rect(x, y, x + scaledW, y + scaledH);

		// parts of the old image outside the replaced area
		LinkedList<Rect> res = new LinkedList<Rect>();
		{
			// Splits the old picture around the pasted rectangle into up to four strips that don't
			// overlap. Left and right strips take the full height, then the frame is narrowed so
			// top and bottom strips only span the middle columns. For a 100x100 image with the
			// paste at (10,20) sized 30x40: left 0..10 x 0..100, right 40..100 x 0..100, top
			// 10..40 x 0..20, bottom 10..40 x 60..100.
			if(replicaScreen.left > myScreen.left){
				res.add(new Rect(myScreen.left, myScreen.top, replicaScreen.left, myScreen.bottom));
				myScreen.left = replicaScreen.left;
			}

			if(replicaScreen.right < myScreen.right){
				res.add(new Rect(replicaScreen.right, myScreen.top, myScreen.right, myScreen.bottom));
				myScreen.right = replicaScreen.right;
			}

			if(replicaScreen.top > myScreen.top){
				res.add(new Rect(myScreen.left, myScreen.top, myScreen.right, replicaScreen.top));
			}

			if(replicaScreen.bottom < myScreen.bottom){
				res.add(new Rect(myScreen.left, replicaScreen.bottom, myScreen.right, myScreen.bottom));
			}
		}

		for(Rect el : res){
			// Each strip is copied to the same coordinates, so the pasted area keeps placeImage's
			// pixels.
			renderTarget.drawBitmap(toImg.commonPart.image, el, el, null);
		}

		// The old bitmap is recycled only after every strip has been copied out of it.
		toImg.commonPart.image.recycle();
		toImg.commonPart.image = null;
		toImg.commonPart.image = newImage;
		// A fresh id and a cleared bit mask mark the image content as changed, and wasUpdate flags
		// it for refresh.
		toImg.commonPart.id = ImageCommonPart.createId();
		toImg.commonPart.bitMask = null;
		toImg.wasUpdate = true;
	}

	public boolean hasRatingSystem() {
		return true;
	}

	public void openRate() {
		try{
			// Opens the store page from the market_url string resource; any failure, such as no
			// app to handle the intent, is only printed.
			Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse(LastLimitActivity.instance.getString( R.string.market_url ) ) );
			LastLimitActivity.instance.startActivity( browse );
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void freeableImage(Image img) {
		// Lets the image's bitmap be recycled after its OpenGL texture is made.
		img.commonPart.recycleAfterOGLCreate = true;
	}

	public boolean isSupportImagesPick(){
		return false;
	}

	public void pickImage(int typeForRFactoring){
	}

	/*
	 * 1 - activity part, recomended scale
	 * 2 - activity part, best-fit
	 */
	public int getPrefAddingMenuHeight(){
		return 2;
	}

	/*
	 * soft button h in pts
	 */
	public int getPrefAddingSoftHeight(){
		return (int)(0 * LastLimitActivity.instance.getPreferScreenScale());
	}

	public void appResolution(int w, int h) {
		// Only stores the values on the activity; nothing here resizes anything.
		LastLimitActivity.instance.appledResHeight = h;
		LastLimitActivity.instance.appledResWidth = w;
	}

	public int getPlatformType(){
		return PLATFORM_TYPE_ANDROID;
	}

	private BillingClient billingClient;
	private boolean billingSetuped = false;
	private boolean billingSetupedSuccess = false;
	private boolean billingSetupActivated = false;
	/**
	 * Callbacks waiting for the billing connection result; touched only inside runnables posted to
	 * the main looper.
	 */
	private ArrayList<DelegateData<BillingClient>> billingHelperWaiters = new ArrayList<DelegateData<BillingClient>>();
	/**
	 * True while one held billing operation runs; later requests wait in billingAsynchQueue in
	 * arrival order.
	 */
	private boolean billingActiveAsynch = false;//main thread
	private ArrayList<DelegateData<DelegateData<Void>>> billingAsynchQueue = new ArrayList<DelegateData<DelegateData<Void>>>();

	/**
	 * Set by userLogined and cleared by userUnlogined; purchases need it, both to start a buy and
	 * to name the user to the server.
	 */
	private String currentLogin = null;

	private FrameWork(){
		billingClient =  BillingClient.newBuilder(LastLimitActivity.instance).setListener(this).build();
	}

	public boolean isHaveNativePaymentSystem(){
		return true;
	}

	public boolean isNativePaymentSystemAvailable(){
		return true;
	}

	// runs billing operations one after another on the main thread
	public void holdBillingHelperForAsynch(final DelegateData<DelegateData<Void>> onGetHold){
		// Runs each operation on the main looper in turn. The delegate receives a release callback
		// and must call it, or every later queued operation waits forever. Releasing posts a new
		// main-looper step, which starts the next queued delegate or clears the busy flag when the
		// queue is empty.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if(billingActiveAsynch == true){
					billingAsynchQueue.add(onGetHold);
				}else{
					billingActiveAsynch = true;
					executeDelegae(onGetHold);
				}
			}

			private void executeDelegae(DelegateData<DelegateData<Void>> delegate){
				delegate.execute(new DelegateData<Void>() {
					@Override
					public void execute(Void data) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if(billingAsynchQueue.size() == 0){
									billingActiveAsynch = false;
								}else{
									DelegateData<DelegateData<Void>> delegate = billingAsynchQueue.remove(0);
									executeDelegae(delegate);
								}
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Connects the billing client once. Callers arriving while the connection is pending join
	 * billingHelperWaiters, and only the first starts it. After the result is known, later callers
	 * get it at once: the client on success, null on failure or disconnect.
	 */
	public void getBillingHelper(final DelegateData<BillingClient> onDone){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if(billingSetuped){
					onDone.execute(billingSetupedSuccess?billingClient:null);
				}else{
					billingHelperWaiters.add(onDone);
					if(!billingSetupActivated){
						billingSetupActivated = true;

						try {
							billingClient.startConnection(new BillingClientStateListener() {
								@Override
								public void onBillingSetupFinished(final int billingResponseCode) {
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											// Listener callbacks are posted back to the main
											// looper so the shared setup fields change on one
											// thread only.
											notifyBillingSetupResult(billingResponseCode == BillingClient.BillingResponse.OK);
										}
									});
								}

								@Override
								public void onBillingServiceDisconnected() {
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											notifyBillingSetupResult(false);
										}
									});
								}
							});
						}catch (Exception e){
							// A throwing startConnection counts as a failed setup, so the waiters
							// still get a null reply.
							notifyBillingSetupResult(false);
						}
					}
				}
			}

			private void notifyBillingSetupResult(boolean success) {
				// Once billingSetuped is true, a failed result is remembered too, and later
				// callers receive null without a new connection attempt.
				billingSetupActivated = false;
				billingSetuped = true;
				billingSetupedSuccess = success;
				BillingClient res = billingSetupedSuccess?billingClient:null;
				for(DelegateData<BillingClient> billingHelperWaiter : billingHelperWaiters){
					billingHelperWaiter.execute(res);
				}
			}
		});
	}

	/**
	 * Asks the store for purchases already owned and sends each one to the server again, so
	 * purchases not yet confirmed and consumed get another try. The hold is released after the
	 * loop; the server calls keep running on their own threads.
	 */
	public void notifyServerAboutUnreachedPayments() {
		this.getBillingHelper(new DelegateData<BillingClient>() {
			@Override
			public void execute(final BillingClient billingClient) {
				if(billingClient != null){
					holdBillingHelperForAsynch(new DelegateData<DelegateData<Void>>() {
						@Override
						public void execute(final DelegateData<Void> onDoneHold) {
							Purchase.PurchasesResult purchase = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
							if(purchase.getResponseCode() == BillingClient.BillingResponse.OK){
								for(Purchase el : purchase.getPurchasesList()){
									notifyServerAboutPurshase(el, billingClient, new DelegateData<Boolean>() {
										@Override
										public void execute(Boolean success) {
										}
									});
								}
							}

							onDoneHold.execute(null);
						}
					});
				}
			}
		});
	}

	public void requestNativePaymentBundles() {
		getBillingHelper(new DelegateData<BillingClient>() {
			@Override
			public void execute(BillingClient billingClient) {
				if(billingClient == null){
					notifyBundles(new NativePaymentBundle[]{});
				}else{
					continueRequestNativePaymentBundles(billingClient);
				}
			}
		});
	}

	/**
	 * Queries store details for the configured SKUs under the billing hold and reports the result
	 * through the events listener; an error response reports an empty array.
	 */
	private void continueRequestNativePaymentBundles(final BillingClient billingClient) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				holdBillingHelperForAsynch(new DelegateData<DelegateData<Void>>() {
					@Override
					public void execute(final DelegateData<Void> onDoneHold) {
						List<String> skuList = new ArrayList<>(Arrays.asList(FrameWorkSettings.BUYS_SKUS));
						SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
						billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
							@Override
							public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
								// The hold is released as soon as the query answers, before the
								// bundles are built.
								onDoneHold.execute(null);

								if(responseCode != BillingClient.BillingResponse.OK){
									notifyBundles(new NativePaymentBundle[]{});
								}else{
									ArrayList<NativePaymentBundle> bundles = new ArrayList<>(FrameWorkSettings.BUYS_SKUS.length);
									// Output keeps the order of BUYS_SKUS and skips SKUs the store
									// did not return, matched without regard to case. BUYS_CRYS is
									// read at the same index, so the two arrays must line up. With
									// SKUs {a, b, c} and only b and c returned, the bundles are b
									// with BUYS_CRYS[1] and c with BUYS_CRYS[2].
									for(int i = 0;i< FrameWorkSettings.BUYS_SKUS.length;i++){
										SkuDetails skuDetails = null;
										for(SkuDetails el : skuDetailsList){
											if(el.getSku().equalsIgnoreCase(FrameWorkSettings.BUYS_SKUS[i])){
												skuDetails = el;
												break;
											}
										}
										if(skuDetails != null){
											bundles.add(new NativePaymentBundle(skuDetails.getTitle(), skuDetails.getDescription(), skuDetails.getPrice(), skuDetails.getSku(), 0, FrameWorkSettings.BUYS_CRYS[i]));
										}
									}
									notifyBundles(bundles.toArray(new NativePaymentBundle[bundles.size()]));
								}
							}
						});
					}
				});
			}
		});
	}

	private void notifyBundles(NativePaymentBundle[] bundles) {
		synchronized (listenerLock){
			if(eventsListener != null){
				eventsListener.onNativePaymentsBundlesIncome(bundles);
			}
		}
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data){
		return FrameWorkAuth.instance.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Does nothing without a logged-in user or when billing setup failed; the login is captured at
	 * call time and sent as the account id.
	 */
	public void buyNativeBundle(final NativePaymentBundle bundle) {
		if(currentLogin != null){
			final String login = currentLogin;
			getBillingHelper(new DelegateData<BillingClient>() {
				@Override
				public void execute(BillingClient billingClient) {
					if(billingClient != null){
						continueBuy(billingClient, login, bundle);
					}
				}
			});
		}
	}

	private void continueBuy(BillingClient _billingClient, final String userId, final NativePaymentBundle bundle) {
		final BillingClient billingClient = _billingClient;

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				holdBillingHelperForAsynch(new DelegateData<DelegateData<Void>>() {
					@Override
					public void execute(final DelegateData<Void> onDoneHold) {
						// The hold is released before the purchase flow starts, so other billing
						// work does not wait for the user to finish buying; the result arrives in
						// onPurchasesUpdated.
						onDoneHold.execute(null);

						BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSku(bundle.sku).setType(BillingClient.SkuType.INAPP).setAccountId(userId).build();
						billingClient.launchBillingFlow(LastLimitActivity.instance, flowParams);
					}
				});
			}
		});
	}

	@Override
	public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
		// Non-OK responses, such as a cancel, and a null purchase list are ignored.
		if(responseCode == BillingClient.BillingResponse.OK){
			if(purchases != null){
				for(Purchase purchase : purchases){
					notifyServerAboutPurshase(purchase, billingClient, new DelegateData<Boolean>() {
						@Override
						public void execute(Boolean success) {
						}
					});
				}
			}
		}
	}

	/**
	 * Works on a background thread, and every reply to onDone is posted to the main looper.
	 * Signature, purchase JSON and current login are each UTF-8 encoded and then Base64 encoded. A
	 * server result of success or double leads to consuming the purchase and reporting true. Any
	 * other result, no reply, or an exception reports false.
	 */
	private void notifyServerAboutPurshase(final Purchase purchase, final BillingClient billingClient, final DelegateData<Boolean> onDone){
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				makeThreadBackgroundInRun();

				try{
					JSONObject send = new JSONObject();
					try{
						send.put("signature", new String(Base64.encode(purchase.getSignature().getBytes("UTF-8"), Base64.DEFAULT), "UTF-8"));
						send.put("data", new String(Base64.encode(purchase.getOriginalJson().getBytes("UTF-8"), Base64.DEFAULT), "UTF-8"));
						// If currentLogin is null this throws, and the return below then ends the
						// thread without calling onDone.
						send.put("name", new String(Base64.encode(currentLogin.getBytes("UTF-8"), Base64.DEFAULT), "UTF-8"));
					}catch (Exception e){
						return;
					}
					JSONObject res = NetworkHelper.executeGetJsonRequest("https://secure.billing.example/billing/googleplay.php", send.toString());

					if(res != null){
						// A missing result field is read as error, and the value is lowercased
						// before it is compared.
						final String resString = res.optString("result", "error").toLowerCase();
						if(resString.equals("success") || resString.equals("double")){
							holdBillingHelperForAsynch(new DelegateData<DelegateData<Void>>() {
								@Override
								public void execute(final DelegateData<Void> onDoneHold) {
									billingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
										@Override
										public void onConsumeResponse(int responseCode, String purchaseToken) {
											// The hold is released whatever the consume response
											// code is, and onDone still reports true.
											onDoneHold.execute(null);

											new Handler(Looper.getMainLooper()).post(new Runnable() {
												@Override
												public void run() {
													onDone.execute(true);
												}
											});
										}
									});
								}
							});
						}else{
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									onDone.execute(false);
								}
							});
						}
					}else{
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								onDone.execute(false);
							}
						});
					}
				}catch (Exception e){
					Log.e("PAYMENTS", "payment error", e);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							onDone.execute(false);
						}
					});
				}
			}
		}, "payment_thread");
		thread.start();
	}

	public int getNativePaymentsRublsPerCrys() {
		return 1429;
	}

	/**
	 * Each login also retries purchases not yet confirmed and consumed, now that the login can be
	 * sent.
	 */
	public void userLogined(String name){
		currentLogin = name;
		notifyServerAboutUnreachedPayments();
	}

	public void userUnlogined(){
		currentLogin = null;
	}

	public int getAllowedTouchLuft() {
		final ViewConfiguration viewConf = ViewConfiguration.get(LastLimitActivity.instance);
		int slop = viewConf.getScaledTouchSlop();
		// Converts the system touch slop from pixels to the game's units: a slop of 24 pixels at
		// screen scale 3 gives 8.
		return (int)(slop/LastLimitActivity.instance.getScreenScale());
	}

	public String getPlatformName(){
		return "ANDROID";
	}

	public boolean isTransporant(Image image, int px, int py){
		return image.isTransporant(px, py);
	}

	/*
	 * lowers the calling thread to background priority
	 */
	public static void makeThreadBackgroundInRun(){
		try{
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	public static Thread makeThreadBackgroundWithDrawing(Thread run){
		return run;
	}

	public static Thread makeThreadBackground(Thread run){
		return run;
	}

	public static Thread makeThreadRearmostBackground(Thread run){
		return run;
	}

	public static InputStream getResourceAsStream(String resPath){
		InputStream input = null;
		try {
			String filepath = resPath;

			// Asset paths are relative, so one leading slash is removed: "/img/a.png" opens
			// "img/a.png". A missing asset makes this return null.
			if(filepath.charAt(0) == '/'){
				filepath = filepath.substring(1);
			}
			input = LastLimitActivity.instance.getAssets().open(filepath);
		}catch(IOException e){
		}
		return input;
	}

	public void setWhitePixelForImage(Image forAtlas, int x, int y) {
		// Sets the white-pixel position directly, unlike makeAtlasImagesWithPallette, which
		// derives it from the packed white block.
		forAtlas.commonPart.palleteZoneX = (short)x;
		forAtlas.commonPart.palleteZoneY = (short)y;
	}

	public boolean canQuitApplication() {
		return true;
	}

	public boolean hasNativeAuthSystem() {
		return true;
	}

	public void getNativeAuthData(final FrameWorkEventsListener eventsListener) {

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Fetches the account id and then the auth token, both prefixed with "android:";
				// if either comes back null the listener gets two nulls.
				FrameWorkAuth.instance.getAccountId(new DelegateData<String>() {
					@Override
					public void execute(String data) {
						if(data == null){
							eventsListener.onNativeAuthData(null, null);
						}else{
							final String accountId = "android:" + data;
							FrameWorkAuth.instance.getAuthToken(new DelegateData<String>() {
								@Override
								public void execute(String data) {
									if(data == null){
										eventsListener.onNativeAuthData(null, null);
									}else{
										eventsListener.onNativeAuthData(accountId, "android:" + data);
									}
								}
							});
						}
					}
				});
			}
		});
	}

	public boolean isHttpsOnly(){
		// HTTPS-only is required exactly when the app runs as an instant app.
		return LastLimitActivity.instance.isInstantApp();
	}

	public int getSafeAreaPaddingTopPx(){
		return 0;
	}

	public int getSafeAreaPaddingBottomPx(){
		return 0;
	}

	public int getSafeAreaPaddingLeftPx(){
		return 0;
	}

	public int getSafeAreaPaddingRightPx(){
		return 0;
	}
}
