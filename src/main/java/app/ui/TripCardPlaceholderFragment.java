/*
 * Fills a placeholder trip card: the theme's logo, one shared font on three text lines, and the
 * first line's text from the fragment arguments.
 */
package app.ui;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.aaafoundation.fleet.R;

import app.core.TypefaceCache;
import app.service.ServiceFactory;
import app.service.ThemeManager;

public class TripCardPlaceholderFragment extends BaseFragment
{
  @Override
  public void initViews( ServiceFactory services, View theBaseView )
  {
    Typeface typeface = TypefaceCache.loadTypeface( getActivity(), "fonts/Lato-Regular.ttf" );

    ImageView logoView = theBaseView.findViewById( R.id.logo );
    ThemeManager themeManager = getThemeManager();
    logoView.setImageDrawable( themeManager.logoDrawable );

    TextView lineOne = (TextView) theBaseView.findViewById( R.id.text_view_1 );
    lineOne.setTypeface( typeface );
    // Lines two and three only get the font; their text comes from the layout.
    TextView lineTwo = (TextView) theBaseView.findViewById( R.id.text_view_2 );
    lineTwo.setTypeface( typeface );
    TextView lineThree = (TextView) theBaseView.findViewById( R.id.text_view_3 );
    lineThree.setTypeface( typeface );

    //add message to line one
    String lineOneText = getArguments().getString( "keyLineOneText" );
    // The fragment must be created with an arguments bundle, because getArguments is read without
    // a null check. A missing key gives null, which a TextView shows as empty.
    lineOne.setText( lineOneText );
  }

  @Override
  public int getLayoutId()
  {
    return R.layout.tt_fragment_trip_card_place_holder;
  }

}
