/*
 * Builds and runs the root view of the main screen. A NavigationController's page container fills
 * the view, and a QtBubbleView popup overlay sits above it. Key presses, events from the root
 * controller and the bubble, and global actions from EventDispacthManager are routed to page
 * navigation, to the bubble, to MainPlayerControllerNew, or passed upward with
 * dispatchActionEvent. The navigation controller, the root controller, the bubble and its scale
 * type are shared by all handlers. The constructor registers this view for global actions, builds
 * the children and sets up the social share service; destroy undoes the registration and releases
 * the controllers.
 */
package fm.qingting.qtradio.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;

import fm.qingting.framework.controller.INavigationEventListener;
import fm.qingting.framework.controller.NavigationController;
import fm.qingting.framework.controller.ViewController;
import fm.qingting.framework.event.IEventHandler;
import fm.qingting.framework.manager.EventDispacthManager;
import fm.qingting.framework.manager.EventDispacthManager.IActionEventHandler;
import fm.qingting.framework.view.RelativeLayoutViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.controller.ControllerManager;
import fm.qingting.qtradio.controller.IndexController;
import fm.qingting.qtradio.controller.MainPlayerControllerNew;
import fm.qingting.qtradio.headset.HeadSet;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.model.BroadcasterNode;
import fm.qingting.qtradio.model.ChannelNode;
import fm.qingting.qtradio.model.DownLoadInfoNode;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.NavigationSettingController;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.model.OnDemandProgramNode;
import fm.qingting.qtradio.model.ProgramNode;
import fm.qingting.qtradio.model.SharedCfg;
import fm.qingting.qtradio.social.CloudCenter;
import fm.qingting.qtradio.tencentAgent.TencentAgent;
import fm.qingting.qtradio.view.QtBubbleView.BubbleType;
import fm.qingting.qtradio.view.personalcenter.PersonalItem;
import fm.qingting.qtradio.weiboAgent.WeiboAgent;
import fm.qingting.utils.QTMSGManage;
import fm.qingting.utils.ScreenType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as event handler for the root controller and the bubble (both get setEventHandler(this)),
 * as a global action listener, and as the navigation listener. Commands it does not recognise go
 * to dispatchActionEvent.
 */
public class SimpleMainView extends RelativeLayoutViewImpl implements
		IEventHandler, IActionEventHandler, INavigationEventListener {

	private NavigationController navigationController;
	private IndexController mRootController;
	private FrameLayout container;
	private QtBubbleView mBubbleView;

	/**
	 * Reference design is 480x800. onMeasure rescales it to the real size, and the two child
	 * layouts scale with it; their heights set the gaps left around the bubble.
	 */
	private final ViewLayout standardLayout = ViewLayout
			.createViewLayoutWithBoundsLT(480, 800, 480, 800, 0, 0,
					ViewLayout.FILL);
	private final ViewLayout naviLayout = standardLayout.createChildLT(480, 70,
			0, 0, ViewLayout.SCALE_FLAG_SLTCW);
	private final ViewLayout bottomLayout = standardLayout.createChildLT(480,
			72, 0, 0, ViewLayout.SCALE_FLAG_SLTCW);
	/**
	 * Always reset to the measured view height in onMeasure, so the container gets the full
	 * height.
	 */
	private int containerHeight = 800;

	private int viewWidth = 480;
	private int viewHeight = 800;

	/**
	 * Only showBubble changes this; layoutBubble reads it to pick the bubble's vertical span.
	 */
	private BubbleScaleType mBubbleScaleType = BubbleScaleType.FILL;

	/**
	 * One share service instance, configured here and reconfigured on every umengShare call.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

	public SimpleMainView(Context context) {
		super(context);

		// Must be balanced by removeListener in destroy, or the manager keeps delivering actions
		// to a dead view.
		EventDispacthManager.getInstance().addListener((IActionEventHandler) this);
		buildViews();

		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// The cast requires this view to be created with an Activity context; any other context
		// makes it throw ClassCastException.
		mController.getConfig().setSsoHandler(
				new QZoneSsoHandler((Activity) this.getContext()));
		// Email and SMS are taken off the share panel.
		mController.getConfig().removePlatform(SHARE_MEDIA.EMAIL,SHARE_MEDIA.SMS);

	}

	/**
	 * Safe to call twice for the controllers because each is nulled after destroy. mBubbleView is
	 * not checked because buildViews always creates it in the constructor.
	 */
	public void destroy() {
		EventDispacthManager.getInstance().removeListener(this);
		if (navigationController != null) {
			navigationController.destroy();
			navigationController = null;
		}
		if (mRootController != null) {
			mRootController.destroy();
			mRootController = null;
		}
		mBubbleView.close(false);
	}

	/**
	 * The bubble is measured at the full container height even when layoutBubble later gives it a
	 * shorter span. ScreenType is updated before anything that may read it during the child
	 * measure pass.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = View.MeasureSpec.getSize(widthMeasureSpec);
		int h = View.MeasureSpec.getSize(heightMeasureSpec);
		viewWidth = w;
		viewHeight = h;
		ScreenType.getInstance().setViewParam(viewWidth, viewHeight);
		standardLayout.scaleToBounds(w, h);
		naviLayout.scaleToBounds(standardLayout);
		bottomLayout.scaleToBounds(standardLayout);

		containerHeight = viewHeight;
			
		int containerMS = View.MeasureSpec.makeMeasureSpec(containerHeight,
				View.MeasureSpec.EXACTLY);
		container.measure(widthMeasureSpec, containerMS);

		mBubbleView.measure(widthMeasureSpec, containerMS);
		setMeasuredDimension(w, h);
	}

	/**
	 * The incoming bounds are ignored. The cached measured size is used, so the container always
	 * covers the whole view.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		container.layout(0, 0, viewWidth, viewHeight);
		layoutBubble();
	}

	/**
	 * FILL spans 0 to the scaled standard height. TOPGAP starts below the navigation bar height.
	 * BOTTOMGAP stops above the bottom bar. At the unscaled 480x800 size, BOTTOMGAP gives 0 to 728
	 * (800 minus 72), leaving the player bar visible under a schedule popup.
	 */
	private void layoutBubble() {
		int top = 0, bottom = standardLayout.height;
		if (mBubbleScaleType == BubbleScaleType.TOPGAP)
			top = naviLayout.height;
		if (mBubbleScaleType == BubbleScaleType.BOTTOMGAP)
			bottom = standardLayout.height - bottomLayout.height;
		mBubbleView.layout(0, top, viewWidth, bottom);
	}

	/**
	 * Only "isRoot" is answered, with a Boolean; any other key yields null. handleBackAction
	 * unboxes the result, so it must keep asking for "isRoot" only.
	 */
	@Override
	public Object getValue(String key, Object value) {
		if (key.equalsIgnoreCase("isRoot")) {
			return navigationController.getLastViewController() == mRootController;
		}
		return null;
	}

	@Override
	public void update(String command, Object parameter) {
		// After popping, the soft keyboard is hidden so it does not stay open over the page
		// underneath.
		if (command.equalsIgnoreCase("performPop")) {
			popController();

			InputMethodManager imm = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
		} else if (command.equalsIgnoreCase("cancelBubble")) {
			cancelBubble();
		} else if (command.equalsIgnoreCase("refresh")) {
			if (container != null)
				container.invalidate();
		}

	}

	/**
	 * Order matters. The container is added before the bubble so the bubble draws above it and
	 * receives touches first. The root controller gets "setData" before it becomes the navigation
	 * root. ControllerManager receives the navigation controller so other code can push and pop
	 * pages.
	 */
	private void buildViews() {
		navigationController = new NavigationController(getContext());
		navigationController
				.setNavigationSetting(new NavigationSettingController());
		navigationController.setNavigationEventListener(this);
		container = navigationController.getViewContainer();
		
		this.addView(container);


		mRootController = new IndexController(getContext(),  true);
		mRootController.setEventHandler(this);
		mRootController.config("setData", null);
		navigationController.setRootController(mRootController, null);
		ControllerManager.getInstance().setContext(getContext());
		ControllerManager.getInstance().setNavigationController(
				navigationController);

		mBubbleView = new QtBubbleView(getContext());
		mBubbleView.setEventHandler(this);
		addView(mBubbleView);
		// The bubble starts hidden; showBubble makes it visible.
		mBubbleView.setVisibility(View.INVISIBLE);
	}

	/**
	 * With animation available, hide() closes the bubble. Otherwise it is hidden at once, and the
	 * per-type cleanup runs here: a schedule popup puts the player bottom bar back to normal,
	 * reversing showBubble, and a fast-choose popup dispatches "resetArrow".
	 */
	private void cancelBubble() {
		if (mBubbleView.isAnimationAvailable()) {
			mBubbleView.hide();
		} else {
			mBubbleView.setVisibility(View.INVISIBLE);
			switch (mBubbleView.getBubbleType()) {
			case schedulepop:
				changePlayViewState(true);
				break;
			case fastchoose:
				EventDispacthManager.getInstance().dispatchAction("resetArrow", null);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Builds a share sentence from the node, reads the chat app ID from the manifest meta-data,
	 * enables the chat, moments and QQ targets, then opens the share panel. Any argument that is
	 * neither a ProgramNode nor a ChannelNode leaves the sentence and URL null.
	 */
	private void umengShare(Object v){
		
		String shareSentence = null;
		String shareContentUrl = null;
		if (v instanceof ProgramNode) {
			ProgramNode pn = (ProgramNode) v;
			// Assumes a shared program's parent is a ChannelNode; any other parent type throws
			// ClassCastException.
			ChannelNode cn = (ChannelNode) pn.parent;
			
			shareContentUrl = "http://radio.example";
			// Format: channel name between two hash marks, a space, the program title, then a
			// fixed tag and the URL.
			shareSentence = "#"+cn.name+"# "+pn.title+" @示例电台 热点热闻精彩呈现："+shareContentUrl;
			// Records a share statistic for the program ID; the channel branch does the same with
			// the channel ID.
			QTMSGManage.getInstance().shareProgram(pn.programId);
		} else if (v instanceof ChannelNode) {
			ChannelNode cn = (ChannelNode) v;
			
			shareContentUrl = "http://radio.example";
			shareSentence = "#"+cn.name+"# "+cn.description+" @示例电台 热点热闻精彩呈现："+shareContentUrl;
			QTMSGManage.getInstance().shareChannel(cn.channelId);
		}
		mController.setShareContent(shareSentence);
		mController.setShareMedia(new UMImage(getContext(), ThemeManager.getResId("umeng_share_icon")));

		String weixinAppID = "";
		
		try{
			   ApplicationInfo appInfo = this.getContext().getPackageManager()
				            .getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
			   weixinAppID = appInfo.metaData.getString("UMENG_SOCIAL_WEIXIN_ID");
		}catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
		mController.getConfig().supportWXPlatform(this.getContext(),weixinAppID,shareContentUrl);
		mController.getConfig().supportWXCirclePlatform(this.getContext(),weixinAppID,shareContentUrl);
		mController.getConfig().supportQQPlatform((Activity) this
				.getContext(),"http://radio.example");
		
	
		mController.openShare((Activity) this.getContext(), false);
		
	}

	/**
	 * Only the schedule popup uses BOTTOMGAP, and it switches the player bar state while open;
	 * every other type fills the view. The bubble is laid out again only when the scale type
	 * changes. Its content is set before it is made visible.
	 */
	private void showBubble(BubbleType type, Object param) {
		BubbleScaleType scaleType = BubbleScaleType.FILL;
		switch (type) {
		case schedulepop:
			scaleType = BubbleScaleType.BOTTOMGAP;
			changePlayViewState(false);
			break;
		default:
			break;
		}
		if (scaleType != mBubbleScaleType) {
			mBubbleScaleType = scaleType;
			layoutBubble();
		}
		mBubbleView.setViewByType(type, param);
		mBubbleView.setVisibility(VISIBLE);
		
	}

	private boolean isBubbleShowing() {
		// isShown is true only when the bubble and all its ancestors are visible and attached.
		return mBubbleView.isShown();
	}

	/**
	 * Called with false when the schedule popup opens and with true when it closes. The top page
	 * is refreshed and the player controller gets the flag.
	 */
	private void changePlayViewState(boolean normal) {
		navigationController.getLastViewController().config("refresh", null);
		MainPlayerControllerNew.getInstance(getContext()).config("changeBottomBarState", normal);

	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {

		return super.dispatchKeyEventPreIme(event);

	}

	/**
	 * The top page's view gets the first chance at every key. Volume keys return false, leaving
	 * volume to the system. Headset and media keys go to HeadSet. Menu hides the keyboard. Search
	 * is swallowed. Super is never called, so other children see keys only through the top page.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handle = false;
		int keycode = event.getKeyCode();

		ViewController currentController = navigationController
				.getLastViewController();
		if (currentController.getView().getView().dispatchKeyEvent(event)) {
			handle = true;
		} else if (keycode == KeyEvent.KEYCODE_VOLUME_UP
				|| keycode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			// volume keys are left to the system
		} else if (keycode == KeyEvent.KEYCODE_HEADSETHOOK
				|| keycode == KeyEvent.KEYCODE_MEDIA_NEXT
				|| keycode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
			handle = HeadSet.getInstance().onKeyEvent(event);
		} else if (keycode == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			InputMethodManager imm = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
			handle = true;
		} else if (keycode == KeyEvent.KEYCODE_BACK) {
			// Acting on ACTION_DOWN only means one back press triggers one back action; ACTION_UP
			// falls through as unhandled.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				handleBackAction();
				handle = true;
			}

		} else if (keycode == KeyEvent.KEYCODE_SEARCH) {
			handle = true;
		}

		return handle;
	}

	/**
	 * Priority: an open bubble is closed first. At the root page the "quit" action goes upward;
	 * otherwise the top page is popped.
	 */
	private void handleBackAction() {
		if (isBubbleShowing()) {
			cancelBubble();
		} else {
			boolean isRoot = (Boolean) getValue("isRoot", null);
			if (isRoot) {
				dispatchActionEvent("quit", null);
			} else {
				update("performPop", null);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent motionEvent) {
		return super.dispatchTouchEvent(motionEvent);
	}

	/**
	 * Most bubble actions first close the bubble and then redirect or forward to the player
	 * controller. Unmatched events are passed upward unchanged.
	 */
	@Override
	public void onEvent(Object sender, String event, Object v) {
		if (event.equalsIgnoreCase("mainview")) {
			dispatchActionEvent(event, v);
		} else if (event.equalsIgnoreCase("cancelPop")) {
			cancelBubble();
		} else if (event.equalsIgnoreCase("cancelPopTimer")) {
			cancelBubble();
			//提示添加闹钟
			if(!SharedCfg.getInstance(this.getContext()).hasAlarmReminded()
					&&!SharedCfg.getInstance(this.getContext()).hasAddedAlarm()
					&&InfoManager.getInstance().root().mPersonalCenterNode.alarmInfoNode.isEmpty()){
				QTMSGManage.getInstance().sendStatistcsMessage("alarm_showtipafterTimer");
				showBubble(BubbleType.alarmremind, "afterTimer");
				SharedCfg.getInstance(this.getContext()).setAlarmReminded();
			}
		}else if(event.equalsIgnoreCase("havealookatalarm")){
			String from=(String) v;
			QTMSGManage.getInstance().sendStatistcsMessage("alarm_enter",from);
			cancelBubble();
			ControllerManager.getInstance().redirectToAddAlarmViewByRemind();
		}else if (event.equalsIgnoreCase("fav")) {
			cancelBubble();
			ControllerManager.getInstance().redirectToCollectionView(false,"live");
		} else if (event.equalsIgnoreCase("search")) {
			cancelBubble();
			ControllerManager.getInstance().redirectToSearchView();
		} else if (event.equalsIgnoreCase("history")) {
			cancelBubble();
			ControllerManager.getInstance().redirectToHistoryView();
		} else if (event.equalsIgnoreCase("followDj")) {
			cancelBubble();
			BroadcasterNode broadcasterNode = (BroadcasterNode) v;
			// Follows the broadcaster by sending its vuid to WeiboAgent, with no callbacks.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("uid", broadcasterNode.vuid);

			WeiboAgent.getInstance().sendWeibo(WeiboAgent.WeiboDataType.TO_ADD, params,
					null, null);

		} else if (event.equalsIgnoreCase("addringtone")) {
			cancelBubble();
			MainPlayerControllerNew.getInstance(getContext()).config("addringtone", v);
		} else if (event.equalsIgnoreCase("tosay")) {
			cancelBubble();
			MainPlayerControllerNew.getInstance(getContext()).config("toSay", v);
		} else if (event.equalsIgnoreCase("flower")) {
			cancelBubble();
			MainPlayerControllerNew.getInstance(getContext()).config("flower", v);
		} else if (event.equalsIgnoreCase("signin")) {
			cancelBubble();
			MainPlayerControllerNew.getInstance(getContext()).config("signin", v);
		} else if (event.equalsIgnoreCase("share")) {
			cancelBubble();
			MainPlayerControllerNew.getInstance(getContext()).config("share", v);
		} else if (event.equalsIgnoreCase("openChatRoom")) {
			cancelBubble();
			MainPlayerControllerNew.getInstance(getContext()).config(event, v);
		} else if (event.equalsIgnoreCase("openFeedback")) {
			cancelBubble();
			// The argument must be the string "personal" or "faq". Any other value, or null, only
			// closes the bubble.
			if (v != null) {
				String from = (String) v;
				if (from != null) {
					if (from.equalsIgnoreCase("personal")) {
						ControllerManager.getInstance().openPersonalHelpController(PersonalItem.ADVICES);
					} else if (from.equalsIgnoreCase("faq")) {
						ControllerManager.getInstance().openFeedBackController();
					}
				}
			}
		} else if (event.equalsIgnoreCase("scanCancel")) {
			// Restores default radio entries only when the radio node exists; the player is told
			// to cancel the scan either way.
			if (InfoManager.getInstance().root().mContentCategory.mLiveNode.mRadioNode != null) {
				InfoManager.getInstance().root().mContentCategory.mLiveNode.mRadioNode
						.addDefaultNode();
			}
			MainPlayerControllerNew.getInstance(getContext()).config("scanCancel", null);
		} else if (event.equalsIgnoreCase("redirectToSina")) {
			CloudCenter.getInstance().login(1);
		} else if (event.equalsIgnoreCase("redirectToTencent")) {
			CloudCenter.getInstance().login(2);
		} else if (event.equalsIgnoreCase("playCollectionChannel")) {
			cancelBubble();
			Node node = (Node) v;
			if (node != null) {
				// Channels with channelType 0 open the play view; other channel types and albums
				// switch the playing channel without changing page. A null node only closes the
				// bubble.
				if (node.nodeName.equalsIgnoreCase("channel")) {
					if (((ChannelNode) node).channelType == 0) {
						ControllerManager.getInstance().redirectToPlayViewByNode((Node) v);
					} else
						ControllerManager.getInstance().switchChannel(node);
				} else if (node.nodeName.equalsIgnoreCase("album")) {
					ControllerManager.getInstance().switchChannel(node);
				}
			}
		} else if (event.equalsIgnoreCase("download")) {
			cancelBubble();
			Node node = ((Node) v);
			// A non-null node is required. The toast adds the title only for program and
			// ondemandprogram nodes; any other node shows just the prefix.
			InfoManager.getInstance().root().mDownLoadInfoNode.startDownLoad(node);
			String name = "开始下载";
			if (node.nodeName.equalsIgnoreCase("program")) {
				name += ((ProgramNode) node).title;
			} else if (node.nodeName.equalsIgnoreCase("ondemandprogram")) {
				name += ((OnDemandProgramNode) node).title;
			}
			Toast.makeText(getContext(), name, Toast.LENGTH_SHORT).show();
		}else if(event.equalsIgnoreCase("shareChoose")){
			// Unlike the branches around it, this does not close the bubble before opening the
			// share panel.
			umengShare(v);
		}else if (event.equalsIgnoreCase("shareToSina")) {
			cancelBubble();
			// Without a valid session this call only starts login; the share page is not opened.
			if (WeiboAgent.getInstance().isSessionValid()) {
				ControllerManager.getInstance().openShareToController("sina", (Node) v);
			} else {
				WeiboAgent.getInstance().openLogin();
			}

		} else if (event.equalsIgnoreCase("shareToTencent")) {
			cancelBubble();
			if (TencentAgent.getInstance().isSessionValid()) {
				ControllerManager.getInstance().openShareToController("tencent", (Node) v);
			} else {
				TencentAgent.getInstance().login();
			}
		}else if (event.equalsIgnoreCase("shareChoose")){
			umengShare(v);
		} 
		else {
			dispatchActionEvent(event, v);
		}
	}

	private void popController() {
		ControllerManager.getInstance().popLastController();
	}

	/**
	 * Global actions from EventDispacthManager. Bubble commands open, refresh or close the
	 * overlay, and anything unmatched is passed upward.
	 */
	@Override
	public void onAction(String command, Object arg) {
		if (command.equalsIgnoreCase("cancel")) {
			// Pops straight from the navigation controller, unlike performPop, which goes through
			// ControllerManager.
			navigationController.popViewController();
		} else if (command.equalsIgnoreCase("requestlayout")) {
			this.requestLayout();
		} else if (command.equalsIgnoreCase("QTquit")) {
			// 解决统计QTMSG 定时退出的消息
			QTMSGManage.getInstance().sendStatistcsMessage("timer_quit");
			dispatchActionEvent("immediateQuit", null);
		} else if (command.equalsIgnoreCase("showVirtualProgramPop")) {
			showBubble(BubbleType.virtualprogram, arg);
		} else if (command.equalsIgnoreCase("showSchedule")) {
			// Toggles the schedule popup. If it is already open it closes. Otherwise a list is
			// found from the playing node: a channel's own schedule, a program's parent channel
			// schedule, or a downloaded on-demand program's download list. Any null link along the
			// way quietly shows nothing.
			if (isBubbleShowing()
					&& mBubbleView.getBubbleType() == BubbleType.schedulepop) {
				cancelBubble();
			} else {

				Node node = InfoManager.getInstance().root().getCurrentPlayingNode();
				if (node != null) {
					if (node.nodeName.equalsIgnoreCase("channel")) {

						ChannelNode channelNode = (ChannelNode) node;
						if (channelNode.mProgramsScheduleNode != null) {
							List<ProgramNode> list = channelNode.mProgramsScheduleNode
									.getCurrLstProgramNodes();
							if (list != null)
								showBubble(BubbleType.schedulepop, list);
						}
					} else if (node.nodeName.equalsIgnoreCase("program")) {

						if (node.parent != null
								&& node.parent.nodeName
										.equalsIgnoreCase("channel")) {
							ChannelNode channelNode = (ChannelNode) node.parent;

							if (channelNode.mProgramsScheduleNode != null) {
								List<ProgramNode> list = channelNode.mProgramsScheduleNode
										.getCurrLstProgramNodes();
								if (list != null)
									showBubble(BubbleType.schedulepop, list);
							}
						}
					} else if (node.nodeName
							.equalsIgnoreCase("ondemandprogram")) {
						if (node.parent != null
								&& node.parent.nodeName
										.equalsIgnoreCase("downloadinfo")) {
							DownLoadInfoNode dlNode = (DownLoadInfoNode) node.parent;
							List<Node> list = dlNode.getDownLoadedList();
							if (list != null)
								showBubble(BubbleType.schedulepop, list);
						}
					}

				}
			}
		} else if (command.equalsIgnoreCase("toPlayView")) {
			// While the schedule popup is open, this command closes it instead of moving to the
			// play page.
			if (isBubbleShowing()
					&& mBubbleView.getBubbleType() == BubbleType.schedulepop) {
				cancelBubble();
			} else {
				// 前往播放页
				ControllerManager.getInstance().redirectToPlayViewByNode();
			}
		}

		else if (command.equalsIgnoreCase("hideSchedule")) {
			if (isBubbleShowing()) {
				if (mBubbleView.getBubbleType() == BubbleType.schedulepop)
					cancelBubble();
			}
		} else if (command.equalsIgnoreCase("showprogramOperate")) {
			showBubble(BubbleType.op_program, arg);
		} else if (command.equalsIgnoreCase("selectTimer")) {
			showBubble(BubbleType.timer, arg);
		} else if (command.equalsIgnoreCase("selectBroadcaster")) {
			showBubble(BubbleType.interact, arg);
		} else if (command.equalsIgnoreCase("scanFm")) {
			showBubble(BubbleType.fmscan, arg);
		} else if (command.equalsIgnoreCase("scanUpdate") || command.equalsIgnoreCase("scanCancel")) {
			if (isBubbleShowing() && mBubbleView.getBubbleType() == BubbleType.fmscan) {
				if (command.equalsIgnoreCase("scanUpdate"))
					mBubbleView.setViewByType(BubbleType.fmscan, arg);
				else
					cancelBubble();
			}
		} else if (command.equalsIgnoreCase("shareChoose")) {
			umengShare(arg);
		} else if (command.equalsIgnoreCase("showAlarmRemind")) {
			showBubble(BubbleType.alarmremind, arg);
		}

		else {
			dispatchActionEvent(command, arg);
		}
	}

	/**
	 * Navigation callbacks are required by the listener interface, and neither push nor pop needs
	 * any work here.
	 */
	@Override
	public void onPushController(ViewController viewController,
			boolean pushFromBottom) {
	}

	@Override
	public void onPopControllers(List<ViewController> controllerList,
			boolean fromBottom) {
	}

	/**
	 * Vertical span rules for the bubble, applied in layoutBubble.
	 */
	private static enum BubbleScaleType {
		FILL, TOPGAP, BOTTOMGAP
	}
}
