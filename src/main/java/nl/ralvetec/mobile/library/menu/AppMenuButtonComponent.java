package nl.ralvetec.mobile.library.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import eu.torvaza.components.slidemenu.SlideMenuButtonComponent;

import nl.ralvetec.mobile.library.R;

/**
 * Navigation bar button that slides the page aside to show the app menu (AppMenuComponent). The page snapshot
 * gets the id R.id.app_menu_page_image: a click on it closes the menu.
 */
public class AppMenuButtonComponent extends SlideMenuButtonComponent
{
    private View mPageImage;

    public AppMenuButtonComponent(Context context)
    {
        super(context);
        // Read out by accessibility services in place of a visible label.
        setContentDescription(context.getString(R.string.Library_Menu));
    }

    /**
     * Must be called before closeAppMenu, which uses the page image found here.
     */
    public void initialize(View pageContainer, ViewGroup menuContainer, int menuWidth, AppMenuComponent appMenu, View extraView)
    {
        initialize(pageContainer, menuContainer, menuWidth);

        // The page image is the last view the slide menu added to the container
        mPageImage = menuContainer.getChildAt(menuContainer.getChildCount() - 1);
        mPageImage.setId(R.id.app_menu_page_image);
    }

    public void closeAppMenu()
    {
        // Closing goes through the page image's click, so it acts just like a tap on the page.
        mPageImage.performClick();
    }
}
