/*
 * Button that opens a sliding side menu by shifting a page view aside, and closes it when the page
 * snapshot left in view is tapped. initialize is called once with the page, the menu container and
 * the width of the page strip; it adds a snapshot ImageView to the menu container and wires both
 * click listeners. Opening captures the page into a bitmap, slides the page and then swaps it for
 * the snapshot; closing slides it back and restores the live page.
 */
package eu.torvaza.components.slidemenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SlideMenuButtonComponent extends ImageButton
{
    public SlideMenuButtonComponent(Context context)
    {
        this(context, null);
    }

    public SlideMenuButtonComponent(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void initialize(final View pageContainer, final ViewGroup menuContainer, final int menuWidth)
    {
        final ImageView pageImage;

        //Prepare pageImage
        pageImage = new ImageView(getContext());
        RelativeLayout.LayoutParams layoutImageView = new RelativeLayout.LayoutParams(menuWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        pageImage.setLayoutParams(layoutImageView);
        // Added as the last child so it draws over the menu content; it holds the page snapshot
        // while the menu is open.
        menuContainer.addView(pageImage, menuContainer.getChildCount());
        // The menu stays hidden until the opening animation starts.
        menuContainer.setVisibility(View.INVISIBLE);

        this.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View button)
            {
                pageContainer.setDrawingCacheEnabled(true);
                pageContainer.buildDrawingCache(false);
                // The copy is taken before the cache is disabled, which discards the cached
                // bitmap; the crop uses pageImage's size, so pageImage must be laid out with
                // non-zero width and height before the first click.
                final Bitmap pageDrawingCache = Bitmap.createBitmap(pageContainer.getDrawingCache(), 0, 0, pageImage.getWidth(), pageImage.getHeight());
                pageContainer.setDrawingCacheEnabled(false);

                // Values are X offsets from the page's own position: the page moves from an offset
                // equal to its left edge to pageImage's left, over 300 ms.
                TranslateAnimation translateAnim = new TranslateAnimation(pageContainer.getLeft(), pageImage.getLeft(), 0F, 0F);
                translateAnim.setDuration(300);
                Animation.AnimationListener listener = new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        menuContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        pageImage.setImageBitmap(pageDrawingCache);
                        // From here the page strip shows the snapshot instead of the live page.
                        pageContainer.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                    }
                };

                translateAnim.setAnimationListener(listener);
                pageContainer.startAnimation(translateAnim);
            }
        });

        //Implement the trigger event of the animation when closing the menu
        pageImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Slides back from pageImage's left offset to the page's own position.
                TranslateAnimation translateAnim = new TranslateAnimation(pageImage.getLeft(), 0F, 0F, 0F);
                translateAnim.setDuration(300);
                Animation.AnimationListener listener = new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        pageContainer.setVisibility(View.VISIBLE);
                        // The live page is restored before the menu is hidden.
                        menuContainer.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                    }
                };

                translateAnim.setAnimationListener(listener);
                pageContainer.startAnimation(translateAnim);
            }
        });
    }
}
