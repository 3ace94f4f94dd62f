package com.evlato.app.ui.popup.menu;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlato.util.ViewUtils;

/**
 * The app's popup menus, each known by its menu id: 2 reading, 3 web page, 4 chat message,
 * 6 home. The menu shows at a screen point next to the view it belongs to.
 */
public class PopupMenu {

    public interface Listener {
        /**
         * @param view   the view the menu was shown for
         * @param menuId the menu's id
         * @param itemId the chosen item's id, one of MenuIds
         * @param item   the chosen item's text
         */
        void onPopupItemSelected(View view, int menuId, int itemId, String item);
    }

    private static PopupMenu instance;

    private final SparseArray<int[]> menuItems = new SparseArray<>();
    private final SparseArray<String> itemNames = new SparseArray<>();
    private PopupWindow popupWindow;

    private PopupMenu() {
        itemNames.put(MenuIds.TTS_SETTINGS, "朗读设置");
        itemNames.put(MenuIds.CHAT, "智能聊天");
        itemNames.put(MenuIds.TRANSLATE, "在线翻译");
        itemNames.put(MenuIds.CAMERA, "拍照识字");
        itemNames.put(MenuIds.READING, "朗读文字");
        itemNames.put(MenuIds.TEXT_SIZE, "字体大小");
        itemNames.put(MenuIds.RELOAD, "刷新");
        itemNames.put(MenuIds.NEW_TEXT, "新建朗读");
        itemNames.put(MenuIds.SHARE, "分享");
        itemNames.put(MenuIds.PLAY, "播放");
        itemNames.put(MenuIds.COPY, "复制");
        itemNames.put(MenuIds.SHARE_WECHAT, "分享到微信");
        itemNames.put(MenuIds.SHARE_QQ, "分享到QQ");
        itemNames.put(MenuIds.DELETE, "删除");

        menuItems.put(2, new int[]{MenuIds.NEW_TEXT, MenuIds.CAMERA, MenuIds.TTS_SETTINGS, MenuIds.SHARE, MenuIds.TRANSLATE});
        menuItems.put(3, new int[]{MenuIds.TTS_SETTINGS, MenuIds.TEXT_SIZE, MenuIds.RELOAD});
        menuItems.put(4, new int[]{MenuIds.PLAY, MenuIds.COPY, MenuIds.SHARE_WECHAT, MenuIds.SHARE_QQ, MenuIds.DELETE});
        menuItems.put(6, new int[]{MenuIds.TTS_SETTINGS, MenuIds.CHAT, MenuIds.TRANSLATE, MenuIds.CAMERA, MenuIds.READING});
    }

    public static synchronized PopupMenu getInstance() {
        if (instance == null) {
            instance = new PopupMenu();
        }
        return instance;
    }

    /**
     * Shows menu menuId with its top left corner at the screen point (x, y). A menu id without
     * items shows nothing.
     */
    public void show(final int menuId, final View view, int x, int y, final Listener listener) {
        int[] items = menuItems.get(menuId);
        if (items == null) {
            return;
        }
        dismiss();
        LinearLayout content = new LinearLayout(view.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        int padding = ViewUtils.dipToPx(view.getContext(), 12);
        for (final int itemId : items) {
            final TextView itemView = new TextView(view.getContext());
            itemView.setText(itemNames.get(itemId));
            itemView.setTextColor(Color.BLACK);
            itemView.setTextSize(16);
            itemView.setPadding(padding, padding, padding, padding);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onPopupItemSelected(view, menuId, itemId, itemView.getText().toString());
                    }
                }
            });
            content.addView(itemView);
        }
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
    }

    private void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }
}
