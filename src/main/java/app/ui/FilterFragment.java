/*
 * Shows a collapsible panel for editing a job filter and reports the result to the host activity.
 * initViews starts jobFilter from the job manager's filter and builds priority and progress groups
 * of checkable items from it. It binds these groups to an expandable list through
 * FilterListAdapter. The title, the layout and the dropdown image all call toggleFilterPanel to
 * open or close the panel. The apply button closes the panel and passes jobFilter to the
 * FilterChangeListener found in onAttach. buildFilterSummary turns the filter into the header
 * text, and showDateRangePicker edits the filter's dates through a dialog.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobFilter;
import com.talvolia.datamodel.BWOrganization;
import com.mivaren.context.Job;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.aaafoundation.fleet.R;

import app.core.TypefaceCache;
import app.service.ServiceFactory;
import app.util.AppUtils;
import app.log.DiagLog;

public class FilterFragment extends BaseFragment
{

	/**
	 * Implemented by the host activity to receive the working filter when the apply button is
	 * pressed.
	 */
	public static interface FilterChangeListener
	{
		public void onFilterChanged( BWJobFilter newFilter );

	}

	/**
	 * Reports whether the date dialog changed the filter: true after a valid confirm, false on
	 * cancel or on a rejected range.
	 */
	public static interface DateRangeCallback
	{
		public void onResult( boolean didPick );
	}

	public ExpandableListView				filterListView;
	public TextView							filterTitle;

	public ImageView                        filterDropdownImage;

	public FilterListAdapter				filterAdapter;

	/**
	 * Null when the host activity does not implement the interface; applying then only closes the
	 * panel.
	 */
	public FilterChangeListener				filterListener;

	/**
	 * Working filter edited by this panel. It is built in initViews, so it is null before the view
	 * is set up.
	 */
	public BWJobFilter						jobFilter;


	public FilterFragment()
	{
	}

	@Override
	public void initViews( ServiceFactory _services, View theBaseView )
	{
		// The manager's filter is only the starting point: the panel edits a new BWJobFilter built
		// from it and hands that object to the listener on apply.
		BWJobFilter existingFilter = this.getJobManager().filter;

		this.jobFilter = new BWJobFilter( existingFilter );

		Typeface regularFont = TypefaceCache.loadTypeface( getActivity(), "fonts/Lato-Regular.ttf" );

		RelativeLayout filterLayout = (RelativeLayout)theBaseView.findViewById( R.id.filter_layout );

		this.filterDropdownImage = (ImageView)theBaseView.findViewById( R.id.filter_dropdown_image_button );
		this.filterListView = (ExpandableListView)theBaseView.findViewById( R.id.filter_selection_list_view );
		this.filterTitle = (TextView)theBaseView.findViewById( R.id.filter_text_view );
		this.filterTitle.setTypeface( regularFont );

    this.applyButton = (Button) theBaseView.findViewById( R.id.apply_filter_button );
    this.applyButton.setTypeface( regularFont );
    // The panel is closed before the listener is notified.
    this.applyButton.setOnClickListener( new View.OnClickListener()
    {
      @Override
      public void onClick( View v )
      {
        toggleFilterPanel( FilterFragment.this );
        if ( filterListener != null )
        {
          filterListener.onFilterChanged( jobFilter );
        }
      }

    } );

		// The layout, the title and the dropdown image each toggle the panel, so a tap anywhere on
		// the header opens or closes it.
		filterLayout.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				toggleFilterPanel( FilterFragment.this );
			}
		} );

    this.filterTitle.setOnClickListener( new View.OnClickListener()
    {
      @Override
      public void onClick( View view )
      {
        toggleFilterPanel( FilterFragment.this );
      }
    } );

		this.filterDropdownImage.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
        toggleFilterPanel( FilterFragment.this );
      }
		} );

		Resources res = this.getResources();

		// Only priority and progress groups are built here. FilterType also has time and org, but
		// findGroup returns null for those in this fragment.
		List<FilterGroup> groups = new ArrayList<FilterGroup>();
		{

			FilterType type = FilterType.priority;
			String title = res.getString( R.string.priority );
			List<FilterItem> items = new ArrayList<FilterItem>();

			Job.Priority array[] = Job.Priority.values();
			// Only the first three Priority constants are offered. Each item's id is the
			// constant's ordinal, and an item starts checked when the filter already contains that
			// constant.
			for ( int index = 0; index < 3; index++ )
			{
				Job.Priority p = array[index];
				boolean checked = this.jobFilter.getPriorities().contains( p );
				FilterItem item = new FilterItem( p.ordinal(), BWJob.getPriorityString( getContext(), p ), checked );
				items.add( item );
			}
			FilterGroup group = new FilterGroup( type, title, items );
			groups.add( group );
		}

		{
			FilterType type = FilterType.progress;
			String title = res.getString( R.string.progress );
			List<FilterItem> items = new ArrayList<FilterItem>();

			Job.Progress array[] = Job.Progress.values();
			// Likewise, only the first four Progress constants become items, in declaration order.
			for ( int index = 0; index < 4; index++ )
			{
				Job.Progress p = array[index];
				boolean checked = this.jobFilter.getProgresses().contains( p );
				FilterItem item = new FilterItem( p.ordinal(), BWJob.getProgressString( getContext(), p ), checked );
				items.add( item );
			}
			FilterGroup group = new FilterGroup( type, title, items );
			groups.add( group );
		}

		this.filterAdapter = new FilterListAdapter( groups );
		this.filterListView.setAdapter( this.filterAdapter );

		// Expand one by one
		final int len = this.filterListView.getExpandableListAdapter().getGroupCount();
		// Every group is expanded so that all items are visible as soon as the panel opens.
		for ( int i = 0; i < len; i++ )
		{
			this.filterListView.expandGroup( i );
		}

		this.filterListView.setOnChildClickListener( new FilterChildClickListener( FilterFragment.this ) );
		this.filterTitle.setText( buildFilterSummary() );
	}

	@Override
	public void onAttach( Context context )
	{
		super.onAttach( context );
		// The cast fails for a host that does not implement FilterChangeListener; that case is
		// caught and leaves the listener null.
		try
		{
			this.filterListener = (FilterChangeListener)context;
		}
		catch ( ClassCastException e )
		{
			this.filterListener = null;
		}

	}

	/**
	 * Builds the header text as a first line followed by a details line. The first line is the
	 * filter's date text when a time group exists, otherwise the generic filters string. With the
	 * groups built in initViews it is always the generic string. The details line joins
	 * organization names, then priority labels, then progress labels. The method reads
	 * filterAdapter and jobFilter, so it can only run after initViews.
	 */
	public final String buildFilterSummary()
	{
		String summary = "";
		{
			FilterGroup timeGroup = this.filterAdapter.findGroup( FilterType.time );
			if ( timeGroup != null )
			{
				summary = this.jobFilter.getDateString( getActivity() ) + "\n";
			}
			else
			{
				summary = getResources().getString( R.string.filters ) + "\n";
			}
		}

		String details = "";
		{
			StringBuilder builder = new StringBuilder();
			{
				List<BWOrganization> orgs = this.jobFilter.getOrganizations();
				if ( this.jobFilter.hasOrganizations() == true )
				{
					BWOrganization orgs0 = orgs.get( 0 );
					builder.append( orgs0.getName() );
					// Every name after the first is preceded by ", ", so two organizations give a
					// single separator between them.
					for ( int index = 1; index < orgs.size(); index++ )
					{
						builder.append( ", " );
						orgs0 = orgs.get( index );
						builder.append( orgs0.getName() );
					}
				}
			}
			{
				String orgsList = builder.toString();
				if ( !orgsList.isEmpty() )
				{
					details = DiagLog.concat( "", "", orgsList );
				}
			}
		}

		{
			StringBuilder builder = new StringBuilder();
			{
				List<Job.Priority> priorities = this.jobFilter.getPriorities();
				if ( !priorities.isEmpty() )
				{
					Job.Priority priority0 = priorities.get( 0 );
					String priorityText = BWJob.getPriorityString( getContext(), priority0 );
					builder.append( priorityText );
					for ( int index = 1; index < priorities.size(); index++ )
					{
						builder.append( ", " );
						priority0 = priorities.get( index );
						priorityText = BWJob.getPriorityString( getContext(), priority0 );
						builder.append( priorityText );
					}
				}
			}

			{
				String priorityList = builder.toString();
				if ( !priorityList.isEmpty() )
				{
					// The ", " separator is passed only when details already holds text, so the
					// first non-empty section gets no leading comma. For example, no organizations
					// and one priority give just that priority's label.
					details = DiagLog.appendAndBuild( DiagLog.newBuilder( details ), details.isEmpty() ? "" : ", ", priorityList );
				}
			}
		}

		{
			StringBuilder builder = new StringBuilder();
			{
				List<Job.Progress> progresses = this.jobFilter.getProgresses();
				if ( !progresses.isEmpty() )
				{
					Job.Progress progress0 = progresses.get( 0 );
					String progressText = BWJob.getProgressString( getContext(), progress0 );
					builder.append( progressText );
					for ( int index = 1; index < progresses.size(); index++ )
					{
						builder.append( ", " );
						progress0 = progresses.get( index );
						progressText = BWJob.getProgressString( getContext(), progress0 );
						builder.append( progressText );
					}
				}
			}

			{
				String progressList = builder.toString();
				if ( !progressList.isEmpty() )
				{
					details = DiagLog.appendAndBuild( DiagLog.newBuilder( details ), details.isEmpty() ? "" : ", ", progressList );
				}
			}
		}

		return DiagLog.concatPair( summary, details );
	}

	/**
	 * One header in the list: its FilterType, its title and the checkable items under it.
	 */
	public class FilterGroup
	{
		public FilterType	type;
		public String		title;

		public List<FilterItem> items;

		public FilterGroup( FilterType id, String groupTitle, List<FilterItem> items )
		{
			this.type = id;
			this.title = groupTitle;

			this.items = items;
		}

	}

	/**
	 * One checkable row. id holds the ordinal of the enum constant the row stands for, and checked
	 * drives the tick icon.
	 */
	public class FilterItem
	{
		public int			id;
		public String		label;
		public boolean		checked;

		public FilterItem( int id_, String itemLabel, boolean isChecked )
		{
			this.id = id_;
			this.label = itemLabel;
			this.checked = isChecked;
		}

	}

	/**
	 * Adapter over the FilterGroup list. Group positions follow the list order, and child
	 * positions follow each group's items list.
	 */
	public class FilterListAdapter extends BaseExpandableListAdapter
	{

		public final LayoutInflater	inflater;

		public class FilterViewHolder
		{
			public TextView   title;
			public ImageView  icon;
		}

		public List<FilterGroup>		groups;

		public FilterListAdapter( List<FilterGroup> list )
		{
			this.groups = list;
			inflater = LayoutInflater.from( getActivity() );
		}

		/**
		 * Linear search by type; returns the first matching group, or null when none matches.
		 */
		public FilterGroup findGroup( FilterType type )
		{
			Iterator<FilterGroup> iterator = this.groups.iterator();
			while ( iterator.hasNext() )
			{
				FilterGroup group = iterator.next();
				if ( group.type == type ) return group;
			}

			return null;
		}

		@Override
		public boolean isChildSelectable( int groupPosition, int childPosition )
		{
			return true;
		}

		@Override
		public boolean hasStableIds()
		{
			// Ids stay stable because they come from enum ordinals rather than positions. A
			// group's id is its type's ordinal and a child's id is its item id. Child ids repeat
			// across groups but are distinct within one group.
			return true;
		}

		@Override
		public View getChildView( final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent )
		{
			FilterViewHolder holder;

			// On first use the row is inflated and its views are cached in a FilterViewHolder
			// stored as the tag; recycled rows reuse that holder.
			if ( convertView == null )
			{
				convertView = inflater.inflate( R.layout.filter_list_item, parent, false );
				holder = new FilterViewHolder();
				holder.title = (TextView)convertView.findViewById( R.id.filter_list_item_text_view );
				holder.title.setTypeface( TypefaceCache.loadTypeface( getActivity(), "fonts/Lato-Regular.ttf" ) );
				holder.icon = (ImageView)convertView.findViewById( R.id.selected_filter_item );

				convertView.setTag( holder );
			}
			else
			{
				holder = (FilterViewHolder)convertView.getTag();
			}

			final FilterItem item = (FilterItem)getChild( groupPosition, childPosition );

			holder.title.setText( item.label );
			// INVISIBLE rather than GONE keeps the icon's space, so labels stay aligned whether or
			// not a row is checked.
			holder.icon.setVisibility( item.checked ? View.VISIBLE : View.INVISIBLE );

			return convertView;
		}

		@Override
		public int getChildrenCount( int groupPosition )
		{
			return groups.get( groupPosition ).items.size();
		}

		@Override
		public Object getGroup( int groupPosition )
		{
			return groups.get( groupPosition );
		}

		@Override
		public int getGroupCount()
		{
			return groups.size();
		}

		@Override
		public long getGroupId( int groupPosition )
		{
			// The type's ordinal becomes the group id: in FilterType, progress is 2 and priority
			// is 3.
			return groups.get( groupPosition ).type.ordinal();
		}

		@Override
		public View getGroupView( int groupPosition, boolean isExpanded, View convertView, ViewGroup parent )
		{
			FilterViewHolder holder;
			if ( convertView == null )
			{
				convertView = inflater.inflate( R.layout.filter_list_header, parent, false );
				holder = new FilterViewHolder();
				holder.title = (TextView)convertView.findViewById( R.id.filter_list_header_text_view );
				holder.title.setTypeface( TypefaceCache.loadTypeface( getActivity(), "fonts/Lato-Regular.ttf" ) );

				convertView.setTag( holder );
			}
			else
			{
				holder = (FilterViewHolder)convertView.getTag();
			}

			holder.title.setText( groups.get( groupPosition ).title );

			return convertView;
		}

		@Override
		public Object getChild( int groupPosition, int childPosition )
		{
			return groups.get( groupPosition ).items.get( childPosition );
		}

		@Override
		public long getChildId( int groupPosition, int childPosition )
		{
			return ( (FilterItem)getChild( groupPosition, childPosition ) ).id;
		}

	}

	/**
	 * Works from the list's current visibility. If the list is showing, it hides the list and the
	 * apply button and shows the dropdown image; otherwise it does the reverse. The image goes
	 * INVISIBLE rather than GONE, so it keeps its space. All three views must have been set by
	 * initViews.
	 */
	public static void toggleFilterPanel( FilterFragment filterFragment )
	{
    if ( filterFragment.filterListView.getVisibility() == View.VISIBLE )
    {
      filterFragment.filterListView.setVisibility( View.GONE );
      filterFragment.filterDropdownImage.setVisibility( View.VISIBLE );
      filterFragment.applyButton.setVisibility( View.GONE );
    }
    else
    {
      filterFragment.filterListView.setVisibility( View.VISIBLE );
      filterFragment.filterDropdownImage.setVisibility( View.INVISIBLE );
      filterFragment.applyButton.setVisibility( View.VISIBLE );
    }
  }

	/**
	 * Shows a confirm dialog whose date pickers are preset from the filter's begin and end
	 * calendars. With timeRange true, both pickers set a day range. With false, only the begin
	 * picker shows, without its day column, to choose a month and year. Every path gives the
	 * callback one result and dismisses the dialog.
	 */
	public void showDateRangePicker( final boolean timeRange, final DateRangeCallback callback )
	{
		final View fragment = getLayoutInflater().inflate( R.layout.date_picker_dialog_fragment, null );

		final DatePicker beginPicker = (DatePicker)fragment.findViewById( R.id.begin_date_picker );
		final DatePicker endPicker = (DatePicker)fragment.findViewById( R.id.end_date_picker );

		Calendar begin = jobFilter.getBeginCalendar();
		// Calendar.MONTH and DatePicker months are both zero-based, so values pass straight
		// through; the third month is 2 in both.
		beginPicker.updateDate( begin.get( Calendar.YEAR ), begin.get( Calendar.MONTH ), begin.get( Calendar.DAY_OF_MONTH ) );

		Calendar end = jobFilter.getEndCalendar();
		endPicker.updateDate( end.get( Calendar.YEAR ), end.get( Calendar.MONTH ), end.get( Calendar.DAY_OF_MONTH ) );

		String title;
		if ( timeRange )
		{
			title = getResources().getString( R.string.time_range );
		}
		else
		{
			endPicker.setVisibility( View.GONE );

			TextView fromDateView = (TextView)fragment.findViewById( R.id.from_Date_text_view );
			fromDateView.setVisibility( View.GONE );

			TextView toDateView = (TextView)fragment.findViewById( R.id.to_Date_text_view );
			toDateView.setVisibility( View.GONE );

			// The day column is found by the platform's "day" id and hidden, which leaves only
			// month and year.
			View dayView = beginPicker.findViewById( Resources.getSystem().getIdentifier( "day", "id", "android" ) );
			dayView.setVisibility( View.GONE );

			title = getResources().getString( R.string.select_month_year );
		}

		AppUtils.showConfirmDialog( getActivity(), fragment, title, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface dialogInterface, int i )
			{
				if ( timeRange )
				{
					// When setDateByDate returns false, a long toast reports an invalid range and
					// the callback receives false.
					boolean success = jobFilter.setDateByDate( beginPicker.getYear(), beginPicker.getMonth(), beginPicker.getDayOfMonth(),
					        endPicker.getYear(), endPicker.getMonth(), endPicker.getDayOfMonth() );
					if ( !success )
					{
						Toast.makeText( getActivity(), getResources().getText( R.string.invalid_date_range ), Toast.LENGTH_LONG ).show();
						callback.onResult( false );
						dialogInterface.dismiss();
						return;
					}
				}
				else
				{
					// Month mode uses only the begin picker's year and zero-based month.
					jobFilter.setDateByMonth( beginPicker.getYear(), beginPicker.getMonth() );
				}

        callback.onResult( true );
        dialogInterface.dismiss();
			}
		}, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				// Cancel does not touch jobFilter and reports false.
				callback.onResult( false );
				dialog.dismiss();
			}
		} );
	}

  /**
   * Assigned in initViews; toggleFilterPanel shows and hides it together with the list.
   */
  public Button applyButton;

  /**
   * Group kinds. A group's id is its constant's ordinal, so reordering these constants changes
   * group ids.
   */
  public enum FilterType
  {
    time, org, progress, priority
  }

  @Override
  public int getLayoutId()
  {
    return R.layout.fragment_job_filter;
  }

}
