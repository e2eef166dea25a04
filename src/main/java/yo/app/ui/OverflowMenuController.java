/*
 * Builds and shows a popup list of app actions near the top-right of the main content view. open()
 * rebuilds the item list, inflates the list view, sizes it to its widest row and shows a
 * PopupWindow. The adapter and the click listener both read the shared myItems list by position.
 * myPopupWindow serves as the open flag: dismissPopup() clears it, and it is called from the
 * popup's own dismiss listener, the click listener and the orientation listener registered in the
 * constructor. dispose() unregisters that listener.
 */
package yo.app.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.RsSystemContext;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;
import rs.lib.ui.RsUiUtil;

import yo.app.App;
import yo.app.lib.R;
import yo.host.model.HostModel;

@SuppressLint("RtlHardcoded") 
public class OverflowMenuController {
	App myApp;
	/**
	 * Row kinds returned by getItemViewType. They must stay 0 and 1, because getViewTypeCount
	 * reports 2 types and the ListView expects types in that range.
	 */
	public static final int TYPE_LABEL = 0;
	public static final int TYPE_SEPARATOR = 1;
			
	/**
	 * Action ids stored in Item.id and matched by the click listener. Ids 101 and up are only
	 * added in debug builds.
	 */
	public static final int ID_SETTINGS = 1;
	public static final int ID_SHARE = 2;
	public static final int ID_ADD_LOCATION = 3;
	public static final int ID_UPDATE_WEATHER = 4;
	public static final int ID_WALLPAPER_PICKER = 5;
	public static final int ID_IOS = 6;
	public static final int ID_WINDOWS = 7;
	public static final int ID_MAC = 8;
	public static final int ID_RATE = 9;
	public static final int ID_ALARM = 101;
	public static final int ID_OPEN_PICTURE_LANDSCAPE = 102;
	private ListView myList;
	private AdapterView.OnItemClickListener onListItemClick = new OverflowMenuItemClickListener(this);
	/**
	 * Current menu rows, rebuilt on each open(). A row's index here is the position the click
	 * listener receives.
	 */
	ArrayList myItems;
	/**
	 * Non-null while a popup is shown. open() refuses to show a second one, and dismissPopup()
	 * resets it to null.
	 */
	PopupWindow myPopupWindow;
	private EventListener onConfigurationChanged = new OverflowMenuConfigurationListener(this) ;
	/**
	 * Starts undefined, so the first configuration event with a defined orientation counts as a
	 * change and is recorded.
	 */
	int myLastOrientation = Configuration.ORIENTATION_UNDEFINED;
	
	public OverflowMenuController(App app) {
		myApp = app;
		// This registration must be matched by dispose(); otherwise the app's listener list keeps
		// this controller reachable.
		myApp.onConfigurationChanged.add(onConfigurationChanged);
	}
	
	public void dispose() {
		myApp.onConfigurationChanged.remove(onConfigurationChanged);
	}
	
	public void open() {
		// Items are rebuilt before the already-open check, so a second call refreshes myItems
		// while the existing popup stays.
		updateItems();
		if (myPopupWindow != null) {
			D.severeStackTrace("Popup menu is already open");
			return;
		}
		// Inflation and PopupWindow calls need the UI thread, so any other caller gets a
		// RuntimeException.
		if (Thread.currentThread() != RsSystemContext.geti().mainThreadController.getThread()) throw new RuntimeException("Not main thread");
		LayoutInflater inflator = (LayoutInflater)myApp.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View overflowLayout = inflator.inflate(R.layout.overflow_menu_layout, null);
		myList = (ListView) overflowLayout.findViewById(R.id.overflow_menu_list);
		MyListAdapter adapter = new MyListAdapter(this);
		myList.setAdapter(adapter);
		myList.setOnItemClickListener(onListItemClick);
		
		// Each row is measured unconstrained, and the list is widened by 5% over the widest row.
		// For example, a 300 px row gives a 315 px list.
		int newWidth = getWidestView(myApp, adapter);
		myList.getLayoutParams().width = (int)(newWidth * 1.05f);
		
		myPopupWindow = new PopupWindow(myApp);
		myPopupWindow.setContentView(overflowLayout);
		// These fixed sizes are replaced by the WRAP_CONTENT window layout mode set below, so the
		// popup takes the list's measured size.
		myPopupWindow.setWidth(500);
		myPopupWindow.setHeight(500);
		// Focusable plus outside-touchable with a background lets a tap outside or the back key
		// close the popup, which fires the dismiss listener.
		myPopupWindow.setFocusable(true);
		myPopupWindow.setBackgroundDrawable(myApp.getResources().getDrawable(R.drawable.overflow_rect));
		myPopupWindow.setOutsideTouchable(true);
		RsUiUtil.setElevation(myPopupWindow, 8);
		myPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// Routing every dismissal through dismissPopup() clears myPopupWindow, so the next open()
		// can show a new popup.
		myPopupWindow.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				D.p("onDismiss()");
				dismissPopup();
			}
		});
		
		View parent = myApp.findViewById(R.id.main_content);
		// The offset from the top-right corner is 8 times DeviceProfile.dpiScale pixels on both
		// axes, for example 16 px at a scale of 2.
		int x = (int)(8 * DeviceProfile.dpiScale);
		int y = (int)(8 * DeviceProfile.dpiScale);
		// On API 19 and up with system UI visible, the status bar height is added to y so the menu
		// starts below the bar.
		if ((Build.VERSION.SDK_INT >= 19 && myApp.isSystemUiVisible())) {
			y += myApp.getStatusBarHeight();
		}
		
		myPopupWindow.setAnimationStyle(R.style.PopupAnimation);			
		myPopupWindow.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, x, y);
	}
	

	/**
	 * The order of adds is the on-screen order. The wallpaper entry appears only on API 16 and up,
	 * and only when the current wallpaper service is not yo.wallpaper.Wallpaper. A static
	 * wallpaper gives null info and so still shows the entry.
	 */
	private void updateItems() {
		myItems = new ArrayList();
		String s;
		myItems.add(new Item(ID_UPDATE_WEATHER, R.drawable.ic_refresh_grey600_24dp, RsLocale.get("Update Weather")));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			WallpaperManager manager = WallpaperManager.getInstance(myApp);
			if (manager != null) {
				WallpaperInfo wallpaperInfo = manager.getWallpaperInfo();
				boolean isOwnService = false;
				if (wallpaperInfo != null) {
					isOwnService = "yo.wallpaper.Wallpaper".equals(wallpaperInfo.getServiceName());
				}

				if (!isOwnService) {
					s = RsLocale.get("Set As Wallpaper");
					myItems.add(new Item(ID_WALLPAPER_PICKER, R.drawable.ic_now_wallpaper_grey600_24dp, s));
				}
			}
		}
		s = RsLocale.get("Options");
		// When the lookup returns exactly "Options", the label shown is "Settings" instead; any
		// other returned value is used as is.
		if (s.equals("Options")) s = "Settings";
		myItems.add(new Item(ID_SETTINGS, R.drawable.ic_settings_grey600_24dp, s));
		s = RsLocale.get("Share");
		myItems.add(new Item(ID_SHARE, R.drawable.ic_share_grey600_24dp, s));
		myItems.add(new Item(ID_RATE, R.drawable.ic_favorite_outline_grey600_24dp, RsLocale.get("Vote!")));
		// Debug-only rows have no icon (-1), so getView skips setting their image.
		if (D.debug) {
			myItems.add(new Item(ID_ALARM, -1, "Wake me up!"));
		}
		if (D.debug) {
			myItems.add(new Item(ID_OPEN_PICTURE_LANDSCAPE, -1, "Load Picture..."));
		}
	}
	 
	/**
	 * Asks the system live-wallpaper chooser to preview the yo.wallpaper.Wallpaper service from
	 * this package. Request code 6 is what the activity receives in its result callback. A device
	 * with no activity for this intent gets an Error toast.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    final void openWallpaperPickerJellyBean() {
        ComponentName component = new ComponentName(myApp.getPackageName(), "yo.wallpaper.Wallpaper");
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component);
        try {
            myApp.startActivityForResult(intent, 6);
        }
        catch (ActivityNotFoundException e) {
            Toast.makeText(myApp, RsLocale.get("Error"), Toast.LENGTH_SHORT).show();
        }
    }
	
	/**
	 * Opens the rate page URL supplied by HostModel. If no activity handles it, it retries with
	 * the store web page for package yo.app.
	 */
	final void rate() {
        String url = HostModel.getProductRatePageUrl();
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        try {
        	myApp.startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
        	intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=yo.app"));
            myApp.startActivity(intent);            
        }
	}
	
	/**
	 * Opens any URL in whatever activity handles VIEW, and shows an Error toast when none does.
	 */
	final void visitUrl(String url) {
		Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        try {
        	myApp.startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            Toast.makeText(myApp, RsLocale.get("Error"), Toast.LENGTH_SHORT).show();
        }		
	}
	
    /**
     * Does nothing when no popup is open, so the dismiss listener, the click listener and the
     * orientation listener can all call it in any order.
     */
    final void dismissPopup() {
    	if (myPopupWindow != null) {
    		myPopupWindow.dismiss();
    		myPopupWindow = null;
    	}
    }
    
    /**
     * Measures each adapter row with unspecified specs (0) and returns the largest width in
     * pixels, or 0 for an empty adapter. The previous row view is passed back as convertView for
     * reuse. The throwaway FrameLayout only serves as the parent for inflation layout params.
     */
    public static int getWidestView(Context context, Adapter adapter) {
    	int maxWidth = 0;
    	View view = null;
    	FrameLayout frameLayout = new FrameLayout(context);
    	int count = adapter.getCount();
    	for (int i = 0; i < count;i ++) {
    		view = adapter.getView(i, view, frameLayout);
    		view.measure(0, 0);

    		if (view.getMeasuredWidth() > maxWidth) {
    			maxWidth = view.getMeasuredWidth();
    		}
    	}
    	return maxWidth;
    }

	/**
	 * One menu row: either a label with an id, an icon resource (-1 for none) and a title, or a
	 * separator from createSeprator() with no id or title.
	 */
	static class Item {
		public int type = 0;
		public int id;
		public int iconId = -1;
		public String title;

		public Item(int id, int iconId, String title) {
			this.id = id;
			this.iconId = iconId;
			this.title = title;
		}

		private Item() {
		}
		
		public static Item createSeprator() {
			Item item = new Item();
			item.type = TYPE_SEPARATOR;
			return item;
		}
	}

	/**
	 * Reads the controller's myItems at every call rather than holding a copy, so the rows shown
	 * follow whatever list that field holds.
	 */
	static class MyListAdapter extends BaseAdapter {

		private LayoutInflater myInflater;
		final OverflowMenuController overflowMenu;
		
		public MyListAdapter(OverflowMenuController overflowMenu) {
			this.overflowMenu = overflowMenu;
			myInflater = (LayoutInflater)overflowMenu.myApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return overflowMenu.myItems.size();
		}

		@Override
		public Object getItem(int position) {
			return overflowMenu.myItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return ((Item)overflowMenu.myItems.get(position)).id;
		}

		@Override
		public int getItemViewType(int position) {
			return ((Item)overflowMenu.myItems.get(position)).type;
		}
		
		@Override
		public int getViewTypeCount() {
			// Two view types, TYPE_LABEL and TYPE_SEPARATOR, let the ListView recycle each kind
			// only into a row of the same kind.
			return 2;
		}
		
		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			// A recycled view is used as it is; only a null convertView causes inflation of the
			// layout that matches the row type.
			View view = convertView;
			Item item = (Item)overflowMenu.myItems.get(index);
			
			if (view == null) {
				if (item.type == TYPE_LABEL) {
					view = myInflater.inflate(R.layout.overflow_menu_list_item, parent, false);
				}
				else if (item.type == TYPE_SEPARATOR){
					view = myInflater.inflate(R.layout.overflow_menu_list_separator, parent, false);
				}
			}
			// Separators need no binding. Label rows get their title and, when iconId is not -1,
			// their icon.
			if (item.type == TYPE_LABEL) {
				TextView title = (TextView)view.findViewById(R.id.title);
				ImageView imageView = (ImageView)view.findViewById(R.id.icon);
				title.setText(item.title);
				// These rows get a fixed text size of 14dp on phones and 20dp on other devices.
				if (item.id == ID_IOS || item.id == ID_WINDOWS || item.id == ID_MAC) {
					if (DeviceProfile.isPhone) {
						title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					}
					else {
						title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
					}
				}
				if (item.iconId != -1) {
					imageView.setImageDrawable(overflowMenu.myApp.getResources().getDrawable(item.iconId));
				}
			}
			return view;
		}

	}
}
