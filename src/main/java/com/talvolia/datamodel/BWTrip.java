/*
 * Holds one trip record (identity, category, distance, addresses, start and end times and zones, a
 * map bounding box, route points, organization links, a tag, a sync flag and three scores) and
 * exposes it through getters and a few setters. A trip is built in one of three ways: from a
 * Drive, whose constructor derives the category and organization ids from the drive's organization
 * categories; from explicit values through the full constructor; or through createDummyTripSF,
 * which feeds a fixed point list and its computed bounds into the full constructor. setScore can
 * later overwrite the three scores from a DriveScore, and addOrganization grows a separate
 * organization list that no constructor fills. COMPARATOR_REVERSED sorts trips newest first,
 * getTagDisplayable turns the tag into a localized label, and smallMapImageCacheKey derives a
 * per-trip cache key from the id.
 */
package com.talvolia.datamodel;

import android.content.Context;

import com.mivaren.context.Drive;
import com.mivaren.context.DriveScore;
import com.mivaren.context.Point;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.aaafoundation.fleet.R;

/**
 * Mutable value holder: the constructors fill most fields once, and only the addresses, tag,
 * category, manual-monitoring flag, scores and organization list change afterwards.
 */
public class BWTrip {
    /**
     * Appended to the id text in smallMapImageCacheKey, so two trips get different keys exactly
     * when their ids differ.
     */
    private static final String smallMapCacheKeyPostFix = "KEY_SMALL_MAP";
    /**
     * Orders trips by start time with the latest first, so sorting a list with it puts the newest
     * trip at index 0.
     */
    public static final Comparator<BWTrip> COMPARATOR_REVERSED = new Comparator<BWTrip>()
    {
        @Override
        public int compare( BWTrip trip1, BWTrip trip2 )
        {
            // Subtracting trip1 from trip2 gives the reverse order, e.g. trip1 starting at 1000
            // and trip2 at 2000 gives result 1000, a positive value, so trip1 sorts after trip2.
            long result = trip2.getStartTime() - trip1.getStartTime();
            // The difference is reduced to its sign instead of cast to int, because a cast keeps
            // only the low 32 bits and would flip or lose the sign for gaps above 2^31 ms (about
            // 24.8 days).
            return (result == 0) ? 0 : ((result > 0) ? 1 : -1) ;
        }
    };

    /**
     * smallMapImageCacheKey calls toString on this, so a trip made with the no-arg constructor,
     * which leaves it null, throws there.
     */
    private UUID id;                                // drive id
    /**
     * The Drive constructor always leaves this as "ONDUTY", the drive's own non-empty category, or
     * "OFFDUTY"; the no-arg constructor leaves it null.
     */
    private String tripCategoryId;
    private double distanceMeters;                  // meters
    /**
     * The Drive constructor copies the drive's value as is, and createDummyTripSF passes an empty
     * string, which hasStartAdd treats as unknown too.
     */
    private String startAddress;                    // null indicates the address is unknown
    /**
     * Filled the same way as startAddress, and read through hasEndAdd with the same empty-string
     * rule.
     */
    private String endAddress;                      // null indicates the address is unknown
    /**
     * COMPARATOR_REVERSED sorts on this value; createDummyTripSF sets it 23 minutes before its
     * endTime.
     */
    private long startTime;                         // unix time in milliseconds
    private long endTime;                           // unix time in milliseconds
    /**
     * Both zone fields are copied from the Drive or the caller without checks; createDummyTripSF
     * uses the device default for both.
     */
    private TimeZone startTimeZone;                 // time zone where the drive started
    private TimeZone endTimeZone;                   // time zone where the drive ended
    /**
     * The four bound fields come from the Drive's SouthWestBound and NorthEastBound, or from the
     * min and max scan in createDummyTripSF.
     */
    private double southWestLat;                    // south west map boundary, latitude in degrees
    private double southWestLng;                    // south west map boundary, longitude in degrees
    private double northEastLat;                    // north east map boundary, latitude in degrees
    private double northEastLng;                    // north east map boundary, longitude in degrees
    /**
     * Starts as an empty list so the Drive constructor can append to it; the full constructor
     * replaces the reference with the caller's list, which may be null, and getSrcPoint and
     * getDstPoint guard against that.
     */
    private PointList mapPoints = new PointList();  // list of points to draw for map rendering
    /**
     * Always String.valueOf of the id in the shown constructors, so it holds the same UUID as
     * text, or "null" when the id is null.
     */
    private String driveId;                         // drive id in string format
    /**
     * True only for trips made by createDummyTripSF; the Drive constructor sets false.
     */
    private boolean isDummy;                        // whether the drive is a dummy

    /**
     * -1 marks a trip with no score; it stays -1 after the no-arg constructor, or after the Drive
     * constructor when the drive has no score.
     */
    private int scoreMain = -1;         // total score
    /**
     * Same -1 default as scoreMain; filled from the COOL indicator by the Drive constructor and
     * setScore.
     */
    private int scoreSub1 = -1;         // cool score
    /**
     * Same -1 default as scoreMain; filled from the ALERT indicator by the Drive constructor and
     * setScore.
     */
    private int scoreSub2 = -1;         // alert score
    /**
     * No constructor sets this, so it stays false until setManualMonitoring is called.
     */
    private boolean manualMonitoring = false;    //true  - if manual monitoring used for this trip, else false
    /**
     * Both filling constructors replace a null or empty tag with "DRIVER", but setTag and the
     * no-arg constructor do not, and a null tag makes getTagDisplayable throw.
     */
    private String tag;       //DRIVER, PASSENGER, WATER, PUBLIC_TRANSPORT, OTHER

    /**
     * Set to 1 by the Drive constructor and by createDummyTripSF, to any caller value by the full
     * constructor, and left at 0 by the no-arg constructor.
     */
    private int synced;

    /**
     * Filled by addOrganizationId during the Drive constructor; the full constructor replaces it
     * with the caller's list, which may be null, so getOrganizationIds can return null.
     */
    private ArrayList<Integer> organizationIds = new ArrayList<>();    // existing organization ids
    /**
     * No constructor or other member reassigns this, so it is non-null from the start and grows
     * only through addOrganization.
     */
    private ArrayList<BWOrganization> organizations = new ArrayList<>();

    /**
     * Adds an id once, keeping the insertion order; e.g. with [3, 7], adding 7 changes nothing and
     * adding 9 gives [3, 7, 9].
     */
    private void addOrganizationId(Integer organizationId)
    {
        // The full constructor can set the list to null, so it is created here on demand rather
        // than assumed.
        if(organizationIds == null)
            organizationIds = new ArrayList<Integer>();

        // Linear scan, so adding n ids costs O(n^2) in total, which is fine for the few
        // organizations on one drive.
        for(Integer orgId : organizationIds)
        {
            // Calls equals on the argument, so organizationId must be non-null whenever the list
            // already has entries; equals compares the Integer values, not the boxed objects.
            if(organizationId.equals(orgId))
                return;
        }

        // Reached only when no equal id was found, which keeps the list free of duplicates.
        organizationIds.add(organizationId);
    }

    //add organization to organization list, make sure to not add the same organization twice
    public void addOrganization(BWOrganization organization)
    {
        // organizations starts non-null and nothing shown sets it to null, so this branch is a
        // guard only.
        if(organizations == null)
            organizations = new ArrayList<BWOrganization>();

        // Duplicates are judged by comparing getId() results with ==, not by the organization
        // objects themselves.
        for(BWOrganization org : organizations)
        {
            // The argument must be non-null, since getId() is called on it for each existing
            // entry.
            if(organization.getId() == org.getId())
                return;
        }

        // Only a new id gets through, so the list keeps one entry per organization id in the order
        // first added.
        organizations.add(organization);
    }

    /**
     * Builds a canned trip that ends now and started 23 minutes ago, with a fixed route, 12756 m
     * of distance, empty addresses, category "ONDUTY", tag "DRIVER", synced 1, scores 83/85/80, no
     * organizations and isDummy set; each call draws a fresh random UUID, so repeated calls give
     * distinct ids and map cache keys.
     */
    public static BWTrip createDummyTripSF()
    {
        // The same UUID is used as the id and, through String.valueOf, as the driveId text, so
        // both identify this trip alike.
        UUID tripId = UUID.randomUUID();
        long currentMilli = System.currentTimeMillis();
        // 23 * 60 * 1000 = 1,380,000 ms, computed in int without overflow and widened to long on
        // assignment.
        long durationMilli = 23 * 60 * 1000;

        // Subtracting from the current time puts the trip in the past, so COMPARATOR_REVERSED
        // ranks it newer than trips that started earlier than 23 minutes ago.
        long startTime = currentMilli - durationMilli;
        long endTime = currentMilli;

        // Both zones are the device default at call time, so start and end render in the same
        // zone.
        TimeZone startTimeZone = TimeZone.getDefault();
        TimeZone endTimeZone = TimeZone.getDefault();

        // The map bounds are the smallest box that holds every point of the route.
        PointList mapPointsSF = getMapPointsSF();
        // The mins start at Double.MAX_VALUE, so the first point always replaces them.
        double swLat = Double.MAX_VALUE, swLng = Double.MAX_VALUE;
        // -Double.MAX_VALUE is used instead of Double.MIN_VALUE because MIN_VALUE is the smallest
        // positive double, which is larger than negative coordinates such as -122.4 and would
        // never be replaced.
        double neLat = -Double.MAX_VALUE, neLng = -Double.MAX_VALUE;
        // Each point can widen each of the four bounds; repeated points leave them unchanged.
        for(int i = 0; i < mapPointsSF.size(); i++)
        {
            // Indexed access on PointList; its get and size are used the same way in getDstPoint.
            Point p = mapPointsSF.get(i);
            // Latitude widens the south and north edges; longitude widens the west and east edges
            // on the next lines.
            swLat = Math.min(swLat, p.Latitude());
            swLng = Math.min(swLng, p.Longitude());
            neLat = Math.max(neLat, p.Latitude());
            neLng = Math.max(neLng, p.Longitude());
        }

        // Arguments follow the full constructor's order: the scores 83, 85 and 80 become
        // scoreMain, scoreSub1 and scoreSub2, and the 1 before them is synced.
        BWTrip trip = new BWTrip(
                tripId,
                "ONDUTY",
                12756.0,
                "",
                "",
                startTime,
                endTime,
                startTimeZone,
                endTimeZone,
                swLat,
                swLng,
                neLat,
                neLng,
                mapPointsSF,
                String.valueOf(tripId),
                true,
                new ArrayList<Integer>(),
                "DRIVER",
                1,
                83, 85, 80);

        // The caller gets a complete trip; nothing about it is stored statically.
        return trip;
    }

    /**
     * Returns a new list on each call, so changes to one dummy trip's points never reach another;
     * the list order is route order, so the first entry is the trip's getSrcPoint and the last its
     * getDstPoint.
     */
    private static PointList getMapPointsSF()
    {
        // A fresh list is filled below in one pass with no other logic.
        PointList mapPointsSF = new PointList();
        // First entry, returned by getSrcPoint for the dummy trip.
        mapPointsSF.add(new Point(37.75290000, -122.43414));
        mapPointsSF.add(new Point(37.75304000, -122.43202));
        mapPointsSF.add(new Point(37.75316000, -122.42981));
        mapPointsSF.add(new Point(37.75319000, -122.42923));
        mapPointsSF.add(new Point(37.75323000, -122.42869));
        mapPointsSF.add(new Point(37.75327000, -122.42815));
        mapPointsSF.add(new Point(37.75329000, -122.42763));
        mapPointsSF.add(new Point(37.75330000, -122.42758));
        mapPointsSF.add(new Point(37.75330000, -122.42754));
        mapPointsSF.add(new Point(37.75335000, -122.42705));
        mapPointsSF.add(new Point(37.75338000, -122.42649));
        mapPointsSF.add(new Point(37.75340000, -122.42597));
        mapPointsSF.add(new Point(37.75343000, -122.42539));
        // Same values as the entry before; such repeats add to the list size but change neither
        // the bounds nor the first and last points.
        mapPointsSF.add(new Point(37.75343000, -122.42539));
        mapPointsSF.add(new Point(37.75343000, -122.42525));
        mapPointsSF.add(new Point(37.75505000, -122.42540));
        mapPointsSF.add(new Point(37.75584000, -122.42549));
        mapPointsSF.add(new Point(37.75663000, -122.42557));
        mapPointsSF.add(new Point(37.75744000, -122.42564));
        mapPointsSF.add(new Point(37.75823000, -122.42571));
        mapPointsSF.add(new Point(37.75903000, -122.42578));
        mapPointsSF.add(new Point(37.75983000, -122.42590));
        mapPointsSF.add(new Point(37.76064000, -122.42598));
        mapPointsSF.add(new Point(37.76143000, -122.42608));
        mapPointsSF.add(new Point(37.76220000, -122.42614));
        mapPointsSF.add(new Point(37.76264000, -122.42618));
        mapPointsSF.add(new Point(37.76303000, -122.42622));
        mapPointsSF.add(new Point(37.76354000, -122.42627));
        mapPointsSF.add(new Point(37.76399000, -122.42629));
        mapPointsSF.add(new Point(37.76409000, -122.42631));
        mapPointsSF.add(new Point(37.76465000, -122.42637));
        mapPointsSF.add(new Point(37.76534000, -122.42641));
        mapPointsSF.add(new Point(37.76577000, -122.42645));
        mapPointsSF.add(new Point(37.76627000, -122.42650));
        mapPointsSF.add(new Point(37.76704000, -122.42658));
        mapPointsSF.add(new Point(37.76787000, -122.42665));
        // Another exact repeat of the previous entry; these repeats recur through the list at
        // irregular places.
        mapPointsSF.add(new Point(37.76787000, -122.42665));
        mapPointsSF.add(new Point(37.76794000, -122.42559));
        mapPointsSF.add(new Point(37.76795000, -122.42540));
        mapPointsSF.add(new Point(37.76800000, -122.42450));
        mapPointsSF.add(new Point(37.76802000, -122.42438));
        mapPointsSF.add(new Point(37.76815000, -122.42222));
        mapPointsSF.add(new Point(37.76820000, -122.42141));
        mapPointsSF.add(new Point(37.76821000, -122.42123));
        mapPointsSF.add(new Point(37.76823000, -122.42081));
        mapPointsSF.add(new Point(37.76828000, -122.42001));
        mapPointsSF.add(new Point(37.76834000, -122.41928));
        mapPointsSF.add(new Point(37.76838000, -122.41859));
        mapPointsSF.add(new Point(37.76842000, -122.41782));
        mapPointsSF.add(new Point(37.76848000, -122.41671));
        mapPointsSF.add(new Point(37.76854000, -122.41565));
        mapPointsSF.add(new Point(37.76860000, -122.41470));
        mapPointsSF.add(new Point(37.76861000, -122.41455));
        mapPointsSF.add(new Point(37.76865000, -122.41392));
        mapPointsSF.add(new Point(37.76869000, -122.41345));
        mapPointsSF.add(new Point(37.76869000, -122.41345));
        mapPointsSF.add(new Point(37.76881000, -122.41346));
        mapPointsSF.add(new Point(37.76890000, -122.41347));
        mapPointsSF.add(new Point(37.76900000, -122.41347));
        mapPointsSF.add(new Point(37.76910000, -122.41347));
        mapPointsSF.add(new Point(37.76917000, -122.41346));
        mapPointsSF.add(new Point(37.76917000, -122.41346));
        mapPointsSF.add(new Point(37.76933000, -122.41343));
        mapPointsSF.add(new Point(37.76940000, -122.41342));
        mapPointsSF.add(new Point(37.76947000, -122.41340));
        mapPointsSF.add(new Point(37.76944000, -122.41221));
        mapPointsSF.add(new Point(37.76942000, -122.41187));
        mapPointsSF.add(new Point(37.76938000, -122.41147));
        mapPointsSF.add(new Point(37.76933000, -122.41102));
        mapPointsSF.add(new Point(37.76932000, -122.41091));
        mapPointsSF.add(new Point(37.76932000, -122.41091));
        mapPointsSF.add(new Point(37.76930000, -122.41071));
        mapPointsSF.add(new Point(37.76930000, -122.41067));
        mapPointsSF.add(new Point(37.76926000, -122.41043));
        mapPointsSF.add(new Point(37.76918000, -122.40973));
        mapPointsSF.add(new Point(37.76915000, -122.40946));
        mapPointsSF.add(new Point(37.76914000, -122.40916));
        mapPointsSF.add(new Point(37.76914000, -122.40906));
        mapPointsSF.add(new Point(37.76914000, -122.40898));
        mapPointsSF.add(new Point(37.76914000, -122.40897));
        mapPointsSF.add(new Point(37.76914000, -122.40881));
        mapPointsSF.add(new Point(37.76917000, -122.40829));
        mapPointsSF.add(new Point(37.76919000, -122.40796));
        mapPointsSF.add(new Point(37.76921000, -122.40782));
        mapPointsSF.add(new Point(37.76925000, -122.40766));
        mapPointsSF.add(new Point(37.76927000, -122.40758));
        mapPointsSF.add(new Point(37.76928000, -122.40746));
        mapPointsSF.add(new Point(37.76928000, -122.40744));
        mapPointsSF.add(new Point(37.76929000, -122.40735));
        mapPointsSF.add(new Point(37.76929000, -122.40728));
        mapPointsSF.add(new Point(37.76929000, -122.40726));
        mapPointsSF.add(new Point(37.76930000, -122.40722));
        mapPointsSF.add(new Point(37.76932000, -122.40680));
        mapPointsSF.add(new Point(37.76936000, -122.40652));
        mapPointsSF.add(new Point(37.76944000, -122.40623));
        mapPointsSF.add(new Point(37.76971000, -122.40576));
        mapPointsSF.add(new Point(37.76973000, -122.40500));
        mapPointsSF.add(new Point(37.76976000, -122.40441));
        mapPointsSF.add(new Point(37.76977000, -122.40433));
        mapPointsSF.add(new Point(37.76979000, -122.40426));
        mapPointsSF.add(new Point(37.76981000, -122.40419));
        mapPointsSF.add(new Point(37.76986000, -122.40409));
        mapPointsSF.add(new Point(37.76986000, -122.40409));
        mapPointsSF.add(new Point(37.76985000, -122.40408));
        mapPointsSF.add(new Point(37.76984000, -122.40407));
        mapPointsSF.add(new Point(37.76983000, -122.40406));
        mapPointsSF.add(new Point(37.76982000, -122.40405));
        mapPointsSF.add(new Point(37.76981000, -122.40404));
        mapPointsSF.add(new Point(37.76980000, -122.40403));
        mapPointsSF.add(new Point(37.76979000, -122.40401));
        mapPointsSF.add(new Point(37.76979000, -122.40400));
        mapPointsSF.add(new Point(37.76978000, -122.40399));
        mapPointsSF.add(new Point(37.76978000, -122.40398));
        mapPointsSF.add(new Point(37.76978000, -122.40396));
        mapPointsSF.add(new Point(37.76977000, -122.40395));
        mapPointsSF.add(new Point(37.76977000, -122.40394));
        mapPointsSF.add(new Point(37.76977000, -122.40392));
        mapPointsSF.add(new Point(37.76977000, -122.40391));
        mapPointsSF.add(new Point(37.76977000, -122.40390));
        mapPointsSF.add(new Point(37.76977000, -122.40389));
        mapPointsSF.add(new Point(37.76977000, -122.40387));
        mapPointsSF.add(new Point(37.76977000, -122.40386));
        mapPointsSF.add(new Point(37.76978000, -122.40385));
        mapPointsSF.add(new Point(37.76978000, -122.40384));
        mapPointsSF.add(new Point(37.76979000, -122.40383));
        mapPointsSF.add(new Point(37.76979000, -122.40381));
        mapPointsSF.add(new Point(37.76980000, -122.40380));
        mapPointsSF.add(new Point(37.76980000, -122.40379));
        mapPointsSF.add(new Point(37.76981000, -122.40378));
        mapPointsSF.add(new Point(37.76982000, -122.40377));
        mapPointsSF.add(new Point(37.76983000, -122.40376));
        mapPointsSF.add(new Point(37.76984000, -122.40375));
        mapPointsSF.add(new Point(37.76985000, -122.40374));
        mapPointsSF.add(new Point(37.76986000, -122.40374));
        mapPointsSF.add(new Point(37.76987000, -122.40373));
        mapPointsSF.add(new Point(37.76988000, -122.40373));
        mapPointsSF.add(new Point(37.76989000, -122.40372));
        mapPointsSF.add(new Point(37.76990000, -122.40372));
        mapPointsSF.add(new Point(37.76991000, -122.40372));
        mapPointsSF.add(new Point(37.76992000, -122.40372));
        mapPointsSF.add(new Point(37.76993000, -122.40372));
        mapPointsSF.add(new Point(37.76994000, -122.40372));
        mapPointsSF.add(new Point(37.76995000, -122.40372));
        mapPointsSF.add(new Point(37.76997000, -122.40373));
        mapPointsSF.add(new Point(37.76998000, -122.40373));
        mapPointsSF.add(new Point(37.76999000, -122.40374));
        mapPointsSF.add(new Point(37.77000000, -122.40375));
        mapPointsSF.add(new Point(37.77001000, -122.40376));
        mapPointsSF.add(new Point(37.77002000, -122.40377));
        mapPointsSF.add(new Point(37.77003000, -122.40378));
        mapPointsSF.add(new Point(37.77003000, -122.40379));
        mapPointsSF.add(new Point(37.77004000, -122.40379));
        mapPointsSF.add(new Point(37.77005000, -122.40381));
        mapPointsSF.add(new Point(37.77005000, -122.40382));
        mapPointsSF.add(new Point(37.77006000, -122.40383));
        mapPointsSF.add(new Point(37.77006000, -122.40384));
        mapPointsSF.add(new Point(37.77006000, -122.40385));
        mapPointsSF.add(new Point(37.77007000, -122.40386));
        mapPointsSF.add(new Point(37.77030000, -122.40357));
        mapPointsSF.add(new Point(37.77096000, -122.40274));
        mapPointsSF.add(new Point(37.77146000, -122.40210));
        mapPointsSF.add(new Point(37.77165000, -122.40187));
        mapPointsSF.add(new Point(37.77181000, -122.40167));
        mapPointsSF.add(new Point(37.77213000, -122.40131));
        mapPointsSF.add(new Point(37.77232000, -122.40108));
        mapPointsSF.add(new Point(37.77246000, -122.40090));
        mapPointsSF.add(new Point(37.77291000, -122.40034));
        mapPointsSF.add(new Point(37.77308000, -122.40012));
        mapPointsSF.add(new Point(37.77337000, -122.39976));
        mapPointsSF.add(new Point(37.77343000, -122.39969));
        mapPointsSF.add(new Point(37.77352000, -122.39959));
        mapPointsSF.add(new Point(37.77364000, -122.39944));
        mapPointsSF.add(new Point(37.77488000, -122.39785));
        mapPointsSF.add(new Point(37.77536000, -122.39723));
        mapPointsSF.add(new Point(37.77536000, -122.39723));
        mapPointsSF.add(new Point(37.77598000, -122.39801));
        mapPointsSF.add(new Point(37.77655000, -122.39873));
        mapPointsSF.add(new Point(37.77663000, -122.39882));
        mapPointsSF.add(new Point(37.77719000, -122.39953));
        mapPointsSF.add(new Point(37.77729000, -122.39966));
        mapPointsSF.add(new Point(37.77739000, -122.39978));
        mapPointsSF.add(new Point(37.77746000, -122.39987));
        mapPointsSF.add(new Point(37.77755000, -122.39998));
        mapPointsSF.add(new Point(37.77782000, -122.40031));
        mapPointsSF.add(new Point(37.77782000, -122.40031));
        mapPointsSF.add(new Point(37.77960000, -122.39811));
        mapPointsSF.add(new Point(37.77962000, -122.39806));
        mapPointsSF.add(new Point(37.77964000, -122.39802));
        mapPointsSF.add(new Point(37.77966000, -122.39798));
        mapPointsSF.add(new Point(37.77985000, -122.39774));
        mapPointsSF.add(new Point(37.78041000, -122.39706));
        mapPointsSF.add(new Point(37.78055000, -122.39687));
        mapPointsSF.add(new Point(37.78091000, -122.39642));
        mapPointsSF.add(new Point(37.78134000, -122.39587));
        mapPointsSF.add(new Point(37.78134000, -122.39587));
        mapPointsSF.add(new Point(37.78177000, -122.39641));
        mapPointsSF.add(new Point(37.78188000, -122.39655));
        mapPointsSF.add(new Point(37.78190000, -122.39657));
        mapPointsSF.add(new Point(37.78193000, -122.39662));
        mapPointsSF.add(new Point(37.78195000, -122.39664));
        mapPointsSF.add(new Point(37.78196000, -122.39664));
        mapPointsSF.add(new Point(37.78207000, -122.39679));
        mapPointsSF.add(new Point(37.78213000, -122.39686));
        mapPointsSF.add(new Point(37.78256000, -122.39742));
        mapPointsSF.add(new Point(37.78299000, -122.39799));
        mapPointsSF.add(new Point(37.78349000, -122.39860));
        mapPointsSF.add(new Point(37.78380000, -122.39899));
        mapPointsSF.add(new Point(37.78387000, -122.39907));
        mapPointsSF.add(new Point(37.78406000, -122.39929));
        mapPointsSF.add(new Point(37.78421000, -122.39950));
        mapPointsSF.add(new Point(37.78440000, -122.39971));
        mapPointsSF.add(new Point(37.78460000, -122.39998));
        mapPointsSF.add(new Point(37.78502000, -122.40051));
        mapPointsSF.add(new Point(37.78513000, -122.40064));
        mapPointsSF.add(new Point(37.78522000, -122.40074));
        mapPointsSF.add(new Point(37.78536000, -122.40092));
        mapPointsSF.add(new Point(37.78547000, -122.40104));
        mapPointsSF.add(new Point(37.78559000, -122.40119));
        mapPointsSF.add(new Point(37.78584000, -122.40151));
        mapPointsSF.add(new Point(37.78623000, -122.40200));
        mapPointsSF.add(new Point(37.78629000, -122.40206));
        mapPointsSF.add(new Point(37.78657000, -122.40243));
        mapPointsSF.add(new Point(37.78670000, -122.40260));
        mapPointsSF.add(new Point(37.78703000, -122.40303));
        mapPointsSF.add(new Point(37.78725000, -122.40332));
        mapPointsSF.add(new Point(37.78730000, -122.40335));
        mapPointsSF.add(new Point(37.78733000, -122.40338));
        mapPointsSF.add(new Point(37.78736000, -122.40340));
        mapPointsSF.add(new Point(37.78738000, -122.40340));
        mapPointsSF.add(new Point(37.78739000, -122.40341));
        mapPointsSF.add(new Point(37.78741000, -122.40341));
        mapPointsSF.add(new Point(37.78760000, -122.40345));
        mapPointsSF.add(new Point(37.78767000, -122.40346));
        mapPointsSF.add(new Point(37.78767000, -122.40346));
        mapPointsSF.add(new Point(37.78770000, -122.40347));
        mapPointsSF.add(new Point(37.78797000, -122.40352));
        mapPointsSF.add(new Point(37.78847000, -122.40363));
        mapPointsSF.add(new Point(37.78892000, -122.40371));
        mapPointsSF.add(new Point(37.78941000, -122.40382));
        mapPointsSF.add(new Point(37.78983000, -122.40389));
        mapPointsSF.add(new Point(37.79027000, -122.40398));
        mapPointsSF.add(new Point(37.79076000, -122.40407));
        mapPointsSF.add(new Point(37.79136000, -122.40419));
        mapPointsSF.add(new Point(37.79170000, -122.40426));
        mapPointsSF.add(new Point(37.79222000, -122.40435));
        mapPointsSF.add(new Point(37.79264000, -122.40443));
        mapPointsSF.add(new Point(37.79268000, -122.40444));
        mapPointsSF.add(new Point(37.79269000, -122.40444));
        mapPointsSF.add(new Point(37.79360000, -122.40465));
        mapPointsSF.add(new Point(37.79403000, -122.40472));
        mapPointsSF.add(new Point(37.79446000, -122.40481));
        mapPointsSF.add(new Point(37.79487000, -122.40489));
        mapPointsSF.add(new Point(37.79533000, -122.40499));
        mapPointsSF.add(new Point(37.79560000, -122.40504));
        mapPointsSF.add(new Point(37.79591000, -122.40510));
        mapPointsSF.add(new Point(37.79623000, -122.40516));
        mapPointsSF.add(new Point(37.79646000, -122.40522));
        mapPointsSF.add(new Point(37.79694000, -122.40532));
        mapPointsSF.add(new Point(37.79694000, -122.40532));
        mapPointsSF.add(new Point(37.79709000, -122.40559));
        mapPointsSF.add(new Point(37.79758000, -122.40631));
        mapPointsSF.add(new Point(37.79772000, -122.40651));
        mapPointsSF.add(new Point(37.79782000, -122.40665));
        mapPointsSF.add(new Point(37.79788000, -122.40673));
        mapPointsSF.add(new Point(37.79818000, -122.40715));
        mapPointsSF.add(new Point(37.79854000, -122.40768));
        mapPointsSF.add(new Point(37.79871000, -122.40792));
        mapPointsSF.add(new Point(37.79915000, -122.40855));
        mapPointsSF.add(new Point(37.79937000, -122.40884));
        mapPointsSF.add(new Point(37.79943000, -122.40886));
        mapPointsSF.add(new Point(37.79945000, -122.40888));
        mapPointsSF.add(new Point(37.79948000, -122.40891));
        mapPointsSF.add(new Point(37.79952000, -122.40895));
        mapPointsSF.add(new Point(37.79957000, -122.40903));
        mapPointsSF.add(new Point(37.79970000, -122.40923));
        mapPointsSF.add(new Point(37.80035000, -122.41017));
        mapPointsSF.add(new Point(37.80050000, -122.41039));
        mapPointsSF.add(new Point(37.80068000, -122.41066));
        mapPointsSF.add(new Point(37.80077000, -122.41080));
        mapPointsSF.add(new Point(37.80091000, -122.41099));
        mapPointsSF.add(new Point(37.80091000, -122.41099));
        mapPointsSF.add(new Point(37.80118000, -122.41105));
        mapPointsSF.add(new Point(37.80210000, -122.41124));
        mapPointsSF.add(new Point(37.80305000, -122.41141));
        mapPointsSF.add(new Point(37.80348000, -122.41150));
        mapPointsSF.add(new Point(37.80398000, -122.41160));
        mapPointsSF.add(new Point(37.80469000, -122.41175));
        mapPointsSF.add(new Point(37.80493000, -122.41179));
        mapPointsSF.add(new Point(37.80539000, -122.41191));
        mapPointsSF.add(new Point(37.80539000, -122.41191));
        mapPointsSF.add(new Point(37.80518000, -122.41354));
        mapPointsSF.add(new Point(37.80518000, -122.41354));
        mapPointsSF.add(new Point(37.80564000, -122.41362));
        mapPointsSF.add(new Point(37.80564000, -122.41362));
        mapPointsSF.add(new Point(37.80549000, -122.41482));
        mapPointsSF.add(new Point(37.80543000, -122.41527));
        mapPointsSF.add(new Point(37.80528000, -122.41647));
        mapPointsSF.add(new Point(37.80523000, -122.41690));
        mapPointsSF.add(new Point(37.80520000, -122.41716));
        mapPointsSF.add(new Point(37.80518000, -122.41728));
        mapPointsSF.add(new Point(37.80515000, -122.41759));
        mapPointsSF.add(new Point(37.80511000, -122.41788));
        mapPointsSF.add(new Point(37.80502000, -122.41857));
        mapPointsSF.add(new Point(37.80496000, -122.41907));
        mapPointsSF.add(new Point(37.80482000, -122.42020));
        mapPointsSF.add(new Point(37.80473000, -122.42077));
        mapPointsSF.add(new Point(37.80460000, -122.42171));
        mapPointsSF.add(new Point(37.80458000, -122.42185));
        mapPointsSF.add(new Point(37.80449000, -122.42255));
        mapPointsSF.add(new Point(37.80437000, -122.42349));
        mapPointsSF.add(new Point(37.80426000, -122.42433));
        mapPointsSF.add(new Point(37.80421000, -122.42477));
        mapPointsSF.add(new Point(37.80417000, -122.42506));
        mapPointsSF.add(new Point(37.80415000, -122.42520));
        mapPointsSF.add(new Point(37.80412000, -122.42545));
        mapPointsSF.add(new Point(37.80410000, -122.42566));
        mapPointsSF.add(new Point(37.80407000, -122.42589));
        mapPointsSF.add(new Point(37.80400000, -122.42642));
        mapPointsSF.add(new Point(37.80396000, -122.42679));
        mapPointsSF.add(new Point(37.80394000, -122.42690));
        mapPointsSF.add(new Point(37.80389000, -122.42730));
        mapPointsSF.add(new Point(37.80375000, -122.42842));
        mapPointsSF.add(new Point(37.80356000, -122.42985));
        mapPointsSF.add(new Point(37.80354000, -122.43005));
        mapPointsSF.add(new Point(37.80349000, -122.43042));
        mapPointsSF.add(new Point(37.80342000, -122.43085));
        mapPointsSF.add(new Point(37.80337000, -122.43118));
        mapPointsSF.add(new Point(37.80333000, -122.43142));
        mapPointsSF.add(new Point(37.80329000, -122.43170));
        mapPointsSF.add(new Point(37.80325000, -122.43201));
        mapPointsSF.add(new Point(37.80307000, -122.43336));
        mapPointsSF.add(new Point(37.80286000, -122.43501));
        mapPointsSF.add(new Point(37.80273000, -122.43594));
        mapPointsSF.add(new Point(37.80270000, -122.43625));
        mapPointsSF.add(new Point(37.80270000, -122.43625));
        mapPointsSF.add(new Point(37.80269000, -122.43632));
        mapPointsSF.add(new Point(37.80269000, -122.43637));
        mapPointsSF.add(new Point(37.80268000, -122.43642));
        mapPointsSF.add(new Point(37.80268000, -122.43648));
        mapPointsSF.add(new Point(37.80268000, -122.43652));
        mapPointsSF.add(new Point(37.80268000, -122.43656));
        mapPointsSF.add(new Point(37.80269000, -122.43659));
        mapPointsSF.add(new Point(37.80271000, -122.43666));
        mapPointsSF.add(new Point(37.80278000, -122.43684));
        mapPointsSF.add(new Point(37.80283000, -122.43692));
        mapPointsSF.add(new Point(37.80298000, -122.43720));
        mapPointsSF.add(new Point(37.80312000, -122.43745));
        mapPointsSF.add(new Point(37.80312000, -122.43745));
        mapPointsSF.add(new Point(37.80262000, -122.43792));
        mapPointsSF.add(new Point(37.80256000, -122.43798));
        mapPointsSF.add(new Point(37.80250000, -122.43805));
        mapPointsSF.add(new Point(37.80248000, -122.43808));
        mapPointsSF.add(new Point(37.80243000, -122.43813));
        mapPointsSF.add(new Point(37.80235000, -122.43824));
        mapPointsSF.add(new Point(37.80221000, -122.43844));
        mapPointsSF.add(new Point(37.80208000, -122.43864));
        mapPointsSF.add(new Point(37.80196000, -122.43883));
        mapPointsSF.add(new Point(37.80183000, -122.43908));
        mapPointsSF.add(new Point(37.80175000, -122.43925));
        mapPointsSF.add(new Point(37.80167000, -122.43942));
        mapPointsSF.add(new Point(37.80162000, -122.43952));
        mapPointsSF.add(new Point(37.80155000, -122.43969));
        mapPointsSF.add(new Point(37.80134000, -122.44035));
        mapPointsSF.add(new Point(37.80130000, -122.44050));
        mapPointsSF.add(new Point(37.80126000, -122.44065));
        mapPointsSF.add(new Point(37.80124000, -122.44075));
        mapPointsSF.add(new Point(37.80121000, -122.44088));
        mapPointsSF.add(new Point(37.80119000, -122.44095));
        mapPointsSF.add(new Point(37.80118000, -122.44102));
        mapPointsSF.add(new Point(37.80116000, -122.44113));
        mapPointsSF.add(new Point(37.80112000, -122.44137));
        mapPointsSF.add(new Point(37.80112000, -122.44137));
        mapPointsSF.add(new Point(37.80091000, -122.44303));
        mapPointsSF.add(new Point(37.80070000, -122.44470));
        mapPointsSF.add(new Point(37.80051000, -122.44636));
        mapPointsSF.add(new Point(37.80042000, -122.44708));
        mapPointsSF.add(new Point(37.80042000, -122.44708));
        mapPointsSF.add(new Point(37.80082000, -122.44768));
        mapPointsSF.add(new Point(37.80099000, -122.44792));
        mapPointsSF.add(new Point(37.80103000, -122.44798));
        mapPointsSF.add(new Point(37.80136000, -122.44848));
        mapPointsSF.add(new Point(37.80174000, -122.44901));
        mapPointsSF.add(new Point(37.80189000, -122.44922));
        mapPointsSF.add(new Point(37.80200000, -122.44935));
        mapPointsSF.add(new Point(37.80220000, -122.44958));
        mapPointsSF.add(new Point(37.80235000, -122.44975));
        mapPointsSF.add(new Point(37.80273000, -122.45012));
        mapPointsSF.add(new Point(37.80284000, -122.45025));
        mapPointsSF.add(new Point(37.80291000, -122.45033));
        mapPointsSF.add(new Point(37.80297000, -122.45041));
        mapPointsSF.add(new Point(37.80302000, -122.45049));
        mapPointsSF.add(new Point(37.80306000, -122.45055));
        mapPointsSF.add(new Point(37.80311000, -122.45064));
        mapPointsSF.add(new Point(37.80315000, -122.45072));
        mapPointsSF.add(new Point(37.80318000, -122.45080));
        mapPointsSF.add(new Point(37.80322000, -122.45089));
        mapPointsSF.add(new Point(37.80325000, -122.45098));
        mapPointsSF.add(new Point(37.80329000, -122.45109));
        mapPointsSF.add(new Point(37.80332000, -122.45120));
        mapPointsSF.add(new Point(37.80336000, -122.45132));
        mapPointsSF.add(new Point(37.80338000, -122.45141));
        mapPointsSF.add(new Point(37.80340000, -122.45150));
        mapPointsSF.add(new Point(37.80341000, -122.45159));
        mapPointsSF.add(new Point(37.80343000, -122.45167));
        mapPointsSF.add(new Point(37.80344000, -122.45175));
        mapPointsSF.add(new Point(37.80345000, -122.45182));
        mapPointsSF.add(new Point(37.80346000, -122.45190));
        mapPointsSF.add(new Point(37.80347000, -122.45199));
        mapPointsSF.add(new Point(37.80347000, -122.45207));
        mapPointsSF.add(new Point(37.80348000, -122.45216));
        mapPointsSF.add(new Point(37.80348000, -122.45227));
        mapPointsSF.add(new Point(37.80349000, -122.45240));
        mapPointsSF.add(new Point(37.80349000, -122.45254));
        mapPointsSF.add(new Point(37.80349000, -122.45269));
        mapPointsSF.add(new Point(37.80348000, -122.45286));
        mapPointsSF.add(new Point(37.80347000, -122.45303));
        mapPointsSF.add(new Point(37.80345000, -122.45324));
        mapPointsSF.add(new Point(37.80343000, -122.45346));
        mapPointsSF.add(new Point(37.80340000, -122.45369));
        mapPointsSF.add(new Point(37.80337000, -122.45392));
        mapPointsSF.add(new Point(37.80335000, -122.45413));
        mapPointsSF.add(new Point(37.80322000, -122.45503));
        mapPointsSF.add(new Point(37.80310000, -122.45586));
        mapPointsSF.add(new Point(37.80304000, -122.45619));
        mapPointsSF.add(new Point(37.80300000, -122.45645));
        mapPointsSF.add(new Point(37.80295000, -122.45669));
        mapPointsSF.add(new Point(37.80290000, -122.45693));
        mapPointsSF.add(new Point(37.80286000, -122.45711));
        mapPointsSF.add(new Point(37.80281000, -122.45728));
        mapPointsSF.add(new Point(37.80277000, -122.45748));
        mapPointsSF.add(new Point(37.80269000, -122.45778));
        mapPointsSF.add(new Point(37.80256000, -122.45821));
        mapPointsSF.add(new Point(37.80247000, -122.45853));
        mapPointsSF.add(new Point(37.80237000, -122.45882));
        mapPointsSF.add(new Point(37.80228000, -122.45913));
        mapPointsSF.add(new Point(37.80218000, -122.45944));
        mapPointsSF.add(new Point(37.80210000, -122.45970));
        mapPointsSF.add(new Point(37.80203000, -122.45994));
        mapPointsSF.add(new Point(37.80197000, -122.46016));
        mapPointsSF.add(new Point(37.80192000, -122.46033));
        mapPointsSF.add(new Point(37.80188000, -122.46049));
        mapPointsSF.add(new Point(37.80184000, -122.46070));
        mapPointsSF.add(new Point(37.80181000, -122.46089));
        mapPointsSF.add(new Point(37.80179000, -122.46110));
        mapPointsSF.add(new Point(37.80176000, -122.46136));
        mapPointsSF.add(new Point(37.80175000, -122.46152));
        mapPointsSF.add(new Point(37.80174000, -122.46160));
        mapPointsSF.add(new Point(37.80174000, -122.46168));
        mapPointsSF.add(new Point(37.80173000, -122.46176));
        mapPointsSF.add(new Point(37.80173000, -122.46185));
        mapPointsSF.add(new Point(37.80172000, -122.46194));
        mapPointsSF.add(new Point(37.80172000, -122.46205));
        mapPointsSF.add(new Point(37.80173000, -122.46219));
        mapPointsSF.add(new Point(37.80173000, -122.46234));
        mapPointsSF.add(new Point(37.80174000, -122.46250));
        mapPointsSF.add(new Point(37.80175000, -122.46264));
        mapPointsSF.add(new Point(37.80177000, -122.46281));
        mapPointsSF.add(new Point(37.80179000, -122.46295));
        mapPointsSF.add(new Point(37.80181000, -122.46311));
        mapPointsSF.add(new Point(37.80184000, -122.46327));
        mapPointsSF.add(new Point(37.80189000, -122.46353));
        mapPointsSF.add(new Point(37.80201000, -122.46410));
        mapPointsSF.add(new Point(37.80211000, -122.46462));
        mapPointsSF.add(new Point(37.80232000, -122.46557));
        mapPointsSF.add(new Point(37.80245000, -122.46619));
        mapPointsSF.add(new Point(37.80257000, -122.46676));
        mapPointsSF.add(new Point(37.80264000, -122.46709));
        mapPointsSF.add(new Point(37.80271000, -122.46740));
        mapPointsSF.add(new Point(37.80280000, -122.46782));
        mapPointsSF.add(new Point(37.80288000, -122.46817));
        mapPointsSF.add(new Point(37.80295000, -122.46848));
        mapPointsSF.add(new Point(37.80295000, -122.46848));
        mapPointsSF.add(new Point(37.80310000, -122.46873));
        mapPointsSF.add(new Point(37.80320000, -122.46897));
        mapPointsSF.add(new Point(37.80331000, -122.46927));
        mapPointsSF.add(new Point(37.80339000, -122.46948));
        mapPointsSF.add(new Point(37.80344000, -122.46958));
        mapPointsSF.add(new Point(37.80348000, -122.46964));
        mapPointsSF.add(new Point(37.80354000, -122.46972));
        mapPointsSF.add(new Point(37.80358000, -122.46977));
        mapPointsSF.add(new Point(37.80360000, -122.46979));
        mapPointsSF.add(new Point(37.80366000, -122.46985));
        mapPointsSF.add(new Point(37.80372000, -122.46992));
        mapPointsSF.add(new Point(37.80375000, -122.46996));
        mapPointsSF.add(new Point(37.80378000, -122.47000));
        mapPointsSF.add(new Point(37.80380000, -122.47003));
        mapPointsSF.add(new Point(37.80382000, -122.47007));
        mapPointsSF.add(new Point(37.80383000, -122.47011));
        mapPointsSF.add(new Point(37.80385000, -122.47015));
        mapPointsSF.add(new Point(37.80386000, -122.47019));
        mapPointsSF.add(new Point(37.80387000, -122.47023));
        mapPointsSF.add(new Point(37.80387000, -122.47027));
        mapPointsSF.add(new Point(37.80388000, -122.47032));
        mapPointsSF.add(new Point(37.80387000, -122.47037));
        mapPointsSF.add(new Point(37.80387000, -122.47041));
        mapPointsSF.add(new Point(37.80386000, -122.47045));
        mapPointsSF.add(new Point(37.80386000, -122.47049));
        mapPointsSF.add(new Point(37.80385000, -122.47053));
        mapPointsSF.add(new Point(37.80384000, -122.47057));
        mapPointsSF.add(new Point(37.80382000, -122.47061));
        mapPointsSF.add(new Point(37.80380000, -122.47064));
        mapPointsSF.add(new Point(37.80378000, -122.47068));
        mapPointsSF.add(new Point(37.80374000, -122.47073));
        mapPointsSF.add(new Point(37.80371000, -122.47076));
        mapPointsSF.add(new Point(37.80366000, -122.47080));
        mapPointsSF.add(new Point(37.80362000, -122.47082));
        mapPointsSF.add(new Point(37.80358000, -122.47084));
        mapPointsSF.add(new Point(37.80355000, -122.47085));
        mapPointsSF.add(new Point(37.80352000, -122.47086));
        mapPointsSF.add(new Point(37.80348000, -122.47086));
        mapPointsSF.add(new Point(37.80344000, -122.47086));
        mapPointsSF.add(new Point(37.80341000, -122.47086));
        mapPointsSF.add(new Point(37.80337000, -122.47085));
        mapPointsSF.add(new Point(37.80334000, -122.47084));
        mapPointsSF.add(new Point(37.80330000, -122.47082));
        mapPointsSF.add(new Point(37.80327000, -122.47080));
        mapPointsSF.add(new Point(37.80324000, -122.47078));
        mapPointsSF.add(new Point(37.80320000, -122.47075));
        mapPointsSF.add(new Point(37.80317000, -122.47071));
        mapPointsSF.add(new Point(37.80313000, -122.47067));
        mapPointsSF.add(new Point(37.80310000, -122.47062));
        mapPointsSF.add(new Point(37.80307000, -122.47056));
        mapPointsSF.add(new Point(37.80303000, -122.47049));
        mapPointsSF.add(new Point(37.80297000, -122.47037));
        mapPointsSF.add(new Point(37.80292000, -122.47026));
        mapPointsSF.add(new Point(37.80287000, -122.47018));
        mapPointsSF.add(new Point(37.80282000, -122.47010));
        mapPointsSF.add(new Point(37.80276000, -122.47003));
        mapPointsSF.add(new Point(37.80270000, -122.46995));
        mapPointsSF.add(new Point(37.80263000, -122.46988));
        mapPointsSF.add(new Point(37.80256000, -122.46982));
        mapPointsSF.add(new Point(37.80250000, -122.46977));
        mapPointsSF.add(new Point(37.80245000, -122.46974));
        mapPointsSF.add(new Point(37.80239000, -122.46969));
        mapPointsSF.add(new Point(37.80231000, -122.46964));
        mapPointsSF.add(new Point(37.80224000, -122.46960));
        mapPointsSF.add(new Point(37.80217000, -122.46957));
        mapPointsSF.add(new Point(37.80204000, -122.46951));
        mapPointsSF.add(new Point(37.80204000, -122.46951));
        mapPointsSF.add(new Point(37.80180000, -122.46951));
        mapPointsSF.add(new Point(37.80155000, -122.46950));
        mapPointsSF.add(new Point(37.80136000, -122.46950));
        mapPointsSF.add(new Point(37.80098000, -122.46949));
        mapPointsSF.add(new Point(37.80070000, -122.46950));
        mapPointsSF.add(new Point(37.80008000, -122.46953));
        mapPointsSF.add(new Point(37.79941000, -122.46953));
        mapPointsSF.add(new Point(37.79798000, -122.46953));
        mapPointsSF.add(new Point(37.79734000, -122.46958));
        mapPointsSF.add(new Point(37.79618000, -122.46964));
        mapPointsSF.add(new Point(37.79257000, -122.46964));
        mapPointsSF.add(new Point(37.79237000, -122.46964));
        mapPointsSF.add(new Point(37.79219000, -122.46965));
        mapPointsSF.add(new Point(37.79205000, -122.46966));
        mapPointsSF.add(new Point(37.79199000, -122.46967));
        mapPointsSF.add(new Point(37.79190000, -122.46968));
        mapPointsSF.add(new Point(37.79178000, -122.46970));
        mapPointsSF.add(new Point(37.79167000, -122.46974));
        mapPointsSF.add(new Point(37.79143000, -122.46982));
        mapPointsSF.add(new Point(37.79125000, -122.46989));
        mapPointsSF.add(new Point(37.79103000, -122.46998));
        mapPointsSF.add(new Point(37.79090000, -122.47005));
        mapPointsSF.add(new Point(37.79079000, -122.47012));
        mapPointsSF.add(new Point(37.79070000, -122.47018));
        mapPointsSF.add(new Point(37.79064000, -122.47021));
        mapPointsSF.add(new Point(37.79054000, -122.47027));
        mapPointsSF.add(new Point(37.79041000, -122.47036));
        mapPointsSF.add(new Point(37.79000000, -122.47066));
        mapPointsSF.add(new Point(37.78979000, -122.47081));
        mapPointsSF.add(new Point(37.78936000, -122.47115));
        mapPointsSF.add(new Point(37.78917000, -122.47130));
        mapPointsSF.add(new Point(37.78876000, -122.47160));
        mapPointsSF.add(new Point(37.78847000, -122.47181));
        mapPointsSF.add(new Point(37.78837000, -122.47189));
        mapPointsSF.add(new Point(37.78827000, -122.47195));
        mapPointsSF.add(new Point(37.78810000, -122.47205));
        mapPointsSF.add(new Point(37.78793000, -122.47215));
        mapPointsSF.add(new Point(37.78784000, -122.47220));
        mapPointsSF.add(new Point(37.78765000, -122.47229));
        mapPointsSF.add(new Point(37.78755000, -122.47234));
        mapPointsSF.add(new Point(37.78741000, -122.47240));
        mapPointsSF.add(new Point(37.78716000, -122.47250));
        mapPointsSF.add(new Point(37.78705000, -122.47254));
        mapPointsSF.add(new Point(37.78697000, -122.47257));
        mapPointsSF.add(new Point(37.78683000, -122.47261));
        mapPointsSF.add(new Point(37.78668000, -122.47264));
        mapPointsSF.add(new Point(37.78660000, -122.47266));
        mapPointsSF.add(new Point(37.78632000, -122.47271));
        mapPointsSF.add(new Point(37.78632000, -122.47271));
        mapPointsSF.add(new Point(37.78630000, -122.47327));
        mapPointsSF.add(new Point(37.78624000, -122.47440));
        mapPointsSF.add(new Point(37.78618000, -122.47552));
        mapPointsSF.add(new Point(37.78613000, -122.47659));
        mapPointsSF.add(new Point(37.78609000, -122.47765));
        mapPointsSF.add(new Point(37.78604000, -122.47873));
        mapPointsSF.add(new Point(37.78599000, -122.47979));
        mapPointsSF.add(new Point(37.78594000, -122.48087));
        mapPointsSF.add(new Point(37.78589000, -122.48195));
        mapPointsSF.add(new Point(37.78584000, -122.48300));
        mapPointsSF.add(new Point(37.78580000, -122.48406));
        mapPointsSF.add(new Point(37.78574000, -122.48510));
        mapPointsSF.add(new Point(37.78569000, -122.48622));
        mapPointsSF.add(new Point(37.78565000, -122.48729));
        mapPointsSF.add(new Point(37.78562000, -122.48820));
        mapPointsSF.add(new Point(37.78562000, -122.48820));
        mapPointsSF.add(new Point(37.78557000, -122.48821));
        mapPointsSF.add(new Point(37.78555000, -122.48821));
        mapPointsSF.add(new Point(37.78554000, -122.48822));
        mapPointsSF.add(new Point(37.78552000, -122.48822));
        mapPointsSF.add(new Point(37.78550000, -122.48823));
        mapPointsSF.add(new Point(37.78544000, -122.48826));
        mapPointsSF.add(new Point(37.78541000, -122.48828));
        mapPointsSF.add(new Point(37.78536000, -122.48831));
        mapPointsSF.add(new Point(37.78533000, -122.48832));
        mapPointsSF.add(new Point(37.78532000, -122.48832));
        mapPointsSF.add(new Point(37.78531000, -122.48833));
        mapPointsSF.add(new Point(37.78529000, -122.48833));
        mapPointsSF.add(new Point(37.78528000, -122.48833));
        mapPointsSF.add(new Point(37.78519000, -122.48833));
        mapPointsSF.add(new Point(37.78519000, -122.48833));
        mapPointsSF.add(new Point(37.78517000, -122.48844));
        mapPointsSF.add(new Point(37.78515000, -122.48862));
        mapPointsSF.add(new Point(37.78513000, -122.48883));
        mapPointsSF.add(new Point(37.78512000, -122.48897));
        mapPointsSF.add(new Point(37.78510000, -122.48940));
        mapPointsSF.add(new Point(37.78510000, -122.48963));
        mapPointsSF.add(new Point(37.78510000, -122.48974));
        mapPointsSF.add(new Point(37.78510000, -122.48988));
        mapPointsSF.add(new Point(37.78511000, -122.49004));
        mapPointsSF.add(new Point(37.78512000, -122.49019));
        mapPointsSF.add(new Point(37.78514000, -122.49030));
        mapPointsSF.add(new Point(37.78514000, -122.49030));
        mapPointsSF.add(new Point(37.78517000, -122.49037));
        mapPointsSF.add(new Point(37.78518000, -122.49050));
        mapPointsSF.add(new Point(37.78510000, -122.49048));
        mapPointsSF.add(new Point(37.78476000, -122.49045));
        mapPointsSF.add(new Point(37.78435000, -122.49042));
        mapPointsSF.add(new Point(37.78365000, -122.49038));
        mapPointsSF.add(new Point(37.78178000, -122.49023));
        mapPointsSF.add(new Point(37.78094000, -122.49016));
        mapPointsSF.add(new Point(37.78045000, -122.49011));
        mapPointsSF.add(new Point(37.77991000, -122.49006));
        mapPointsSF.add(new Point(37.77991000, -122.49006));
        mapPointsSF.add(new Point(37.77986000, -122.49114));
        mapPointsSF.add(new Point(37.77981000, -122.49209));
        mapPointsSF.add(new Point(37.77980000, -122.49224));
        mapPointsSF.add(new Point(37.77979000, -122.49256));
        mapPointsSF.add(new Point(37.77979000, -122.49298));
        mapPointsSF.add(new Point(37.77976000, -122.49331));
        mapPointsSF.add(new Point(37.77973000, -122.49375));
        mapPointsSF.add(new Point(37.77971000, -122.49408));
        mapPointsSF.add(new Point(37.77969000, -122.49439));
        mapPointsSF.add(new Point(37.77965000, -122.49545));
        mapPointsSF.add(new Point(37.77962000, -122.49608));
        mapPointsSF.add(new Point(37.77960000, -122.49653));
        mapPointsSF.add(new Point(37.77954000, -122.49760));
        mapPointsSF.add(new Point(37.77949000, -122.49867));
        mapPointsSF.add(new Point(37.77947000, -122.49937));
        mapPointsSF.add(new Point(37.77945000, -122.49974));
        mapPointsSF.add(new Point(37.77945000, -122.50028));
        mapPointsSF.add(new Point(37.77946000, -122.50082));
        mapPointsSF.add(new Point(37.77954000, -122.50190));
        mapPointsSF.add(new Point(37.77953000, -122.50202));
        mapPointsSF.add(new Point(37.77954000, -122.50214));
        mapPointsSF.add(new Point(37.77958000, -122.50245));
        mapPointsSF.add(new Point(37.77962000, -122.50297));
        mapPointsSF.add(new Point(37.77962000, -122.50297));
        mapPointsSF.add(new Point(37.77971000, -122.50404));
        mapPointsSF.add(new Point(37.77981000, -122.50514));
        mapPointsSF.add(new Point(37.77989000, -122.50623));
        mapPointsSF.add(new Point(37.77999000, -122.50730));
        mapPointsSF.add(new Point(37.77997000, -122.50755));
        mapPointsSF.add(new Point(37.77996000, -122.50772));
        mapPointsSF.add(new Point(37.77995000, -122.50784));
        mapPointsSF.add(new Point(37.77992000, -122.50837));
        mapPointsSF.add(new Point(37.77989000, -122.50896));
        mapPointsSF.add(new Point(37.77986000, -122.50945));
        mapPointsSF.add(new Point(37.77984000, -122.50975));
        mapPointsSF.add(new Point(37.77983000, -122.50987));
        mapPointsSF.add(new Point(37.77982000, -122.51012));
        mapPointsSF.add(new Point(37.77980000, -122.51041));
        mapPointsSF.add(new Point(37.77978000, -122.51052));
        mapPointsSF.add(new Point(37.77977000, -122.51060));
        mapPointsSF.add(new Point(37.77976000, -122.51069));
        mapPointsSF.add(new Point(37.77974000, -122.51077));
        mapPointsSF.add(new Point(37.77971000, -122.51085));
        mapPointsSF.add(new Point(37.77968000, -122.51093));
        mapPointsSF.add(new Point(37.77965000, -122.51100));
        mapPointsSF.add(new Point(37.77936000, -122.51162));
        mapPointsSF.add(new Point(37.77931000, -122.51170));
        mapPointsSF.add(new Point(37.77924000, -122.51183));
        mapPointsSF.add(new Point(37.77919000, -122.51192));
        mapPointsSF.add(new Point(37.77916000, -122.51200));
        mapPointsSF.add(new Point(37.77913000, -122.51207));
        mapPointsSF.add(new Point(37.77911000, -122.51214));
        mapPointsSF.add(new Point(37.77910000, -122.51219));
        mapPointsSF.add(new Point(37.77909000, -122.51225));
        mapPointsSF.add(new Point(37.77909000, -122.51228));
        mapPointsSF.add(new Point(37.77908000, -122.51232));
        mapPointsSF.add(new Point(37.77908000, -122.51236));
        mapPointsSF.add(new Point(37.77908000, -122.51241));
        mapPointsSF.add(new Point(37.77908000, -122.51245));
        mapPointsSF.add(new Point(37.77908000, -122.51257));
        mapPointsSF.add(new Point(37.77909000, -122.51269));
        mapPointsSF.add(new Point(37.77909000, -122.51282));
        mapPointsSF.add(new Point(37.77909000, -122.51293));
        mapPointsSF.add(new Point(37.77908000, -122.51305));
        mapPointsSF.add(new Point(37.77906000, -122.51315));
        mapPointsSF.add(new Point(37.77905000, -122.51323));
        mapPointsSF.add(new Point(37.77904000, -122.51329));
        mapPointsSF.add(new Point(37.77903000, -122.51336));
        mapPointsSF.add(new Point(37.77901000, -122.51341));
        mapPointsSF.add(new Point(37.77899000, -122.51347));
        mapPointsSF.add(new Point(37.77896000, -122.51353));
        mapPointsSF.add(new Point(37.77893000, -122.51357));
        mapPointsSF.add(new Point(37.77889000, -122.51361));
        mapPointsSF.add(new Point(37.77885000, -122.51364));
        mapPointsSF.add(new Point(37.77881000, -122.51366));
        mapPointsSF.add(new Point(37.77875000, -122.51369));
        mapPointsSF.add(new Point(37.77868000, -122.51370));
        mapPointsSF.add(new Point(37.77862000, -122.51369));
        mapPointsSF.add(new Point(37.77855000, -122.51366));
        mapPointsSF.add(new Point(37.77846000, -122.51362));
        mapPointsSF.add(new Point(37.77818000, -122.51347));
        mapPointsSF.add(new Point(37.77805000, -122.51339));
        mapPointsSF.add(new Point(37.77799000, -122.51335));
        mapPointsSF.add(new Point(37.77793000, -122.51330));
        mapPointsSF.add(new Point(37.77788000, -122.51325));
        mapPointsSF.add(new Point(37.77783000, -122.51318));
        mapPointsSF.add(new Point(37.77779000, -122.51310));
        mapPointsSF.add(new Point(37.77774000, -122.51302));
        mapPointsSF.add(new Point(37.77770000, -122.51297));
        mapPointsSF.add(new Point(37.77766000, -122.51292));
        mapPointsSF.add(new Point(37.77761000, -122.51286));
        mapPointsSF.add(new Point(37.77755000, -122.51281));
        mapPointsSF.add(new Point(37.77740000, -122.51268));
        mapPointsSF.add(new Point(37.77731000, -122.51260));
        mapPointsSF.add(new Point(37.77724000, -122.51253));
        mapPointsSF.add(new Point(37.77717000, -122.51246));
        mapPointsSF.add(new Point(37.77704000, -122.51231));
        mapPointsSF.add(new Point(37.77700000, -122.51225));
        mapPointsSF.add(new Point(37.77695000, -122.51219));
        mapPointsSF.add(new Point(37.77690000, -122.51212));
        mapPointsSF.add(new Point(37.77685000, -122.51204));
        mapPointsSF.add(new Point(37.77680000, -122.51197));
        mapPointsSF.add(new Point(37.77675000, -122.51192));
        mapPointsSF.add(new Point(37.77670000, -122.51187));
        mapPointsSF.add(new Point(37.77665000, -122.51181));
        mapPointsSF.add(new Point(37.77665000, -122.51181));
        mapPointsSF.add(new Point(37.77659000, -122.51180));
        mapPointsSF.add(new Point(37.77657000, -122.51180));
        mapPointsSF.add(new Point(37.77646000, -122.51170));
        mapPointsSF.add(new Point(37.77635000, -122.51163));
        mapPointsSF.add(new Point(37.77623000, -122.51157));
        mapPointsSF.add(new Point(37.77611000, -122.51151));
        mapPointsSF.add(new Point(37.77600000, -122.51147));
        mapPointsSF.add(new Point(37.77587000, -122.51144));
        mapPointsSF.add(new Point(37.77574000, -122.51142));
        mapPointsSF.add(new Point(37.77542000, -122.51138));
        mapPointsSF.add(new Point(37.77507000, -122.51134));
        mapPointsSF.add(new Point(37.77459000, -122.51129));
        mapPointsSF.add(new Point(37.77437000, -122.51126));
        mapPointsSF.add(new Point(37.77426000, -122.51125));
        mapPointsSF.add(new Point(37.77409000, -122.51125));
        mapPointsSF.add(new Point(37.77380000, -122.51127));
        mapPointsSF.add(new Point(37.77358000, -122.51129));
        mapPointsSF.add(new Point(37.77348000, -122.51130));
        mapPointsSF.add(new Point(37.77334000, -122.51131));
        mapPointsSF.add(new Point(37.77321000, -122.51131));
        mapPointsSF.add(new Point(37.77301000, -122.51131));
        mapPointsSF.add(new Point(37.77294000, -122.51131));
        mapPointsSF.add(new Point(37.77293000, -122.51131));
        mapPointsSF.add(new Point(37.77265000, -122.51130));
        mapPointsSF.add(new Point(37.77184000, -122.51117));
        mapPointsSF.add(new Point(37.77170000, -122.51115));
        mapPointsSF.add(new Point(37.77133000, -122.51109));
        mapPointsSF.add(new Point(37.77100000, -122.51106));
        mapPointsSF.add(new Point(37.77082000, -122.51104));
        mapPointsSF.add(new Point(37.77042000, -122.51099));
        mapPointsSF.add(new Point(37.76985000, -122.51091));
        mapPointsSF.add(new Point(37.76946000, -122.51084));
        mapPointsSF.add(new Point(37.76916000, -122.51080));
        mapPointsSF.add(new Point(37.76900000, -122.51077));
        mapPointsSF.add(new Point(37.76874000, -122.51071));
        mapPointsSF.add(new Point(37.76861000, -122.51068));
        mapPointsSF.add(new Point(37.76797000, -122.51054));
        mapPointsSF.add(new Point(37.76768000, -122.51048));
        mapPointsSF.add(new Point(37.76751000, -122.51044));
        mapPointsSF.add(new Point(37.76688000, -122.51037));
        mapPointsSF.add(new Point(37.76627000, -122.51033));
        mapPointsSF.add(new Point(37.76608000, -122.51033));
        mapPointsSF.add(new Point(37.76565000, -122.51035));
        mapPointsSF.add(new Point(37.76523000, -122.51039));
        mapPointsSF.add(new Point(37.76495000, -122.51042));
        mapPointsSF.add(new Point(37.76487000, -122.51043));
        mapPointsSF.add(new Point(37.76475000, -122.51044));
        mapPointsSF.add(new Point(37.76468000, -122.51045));
        mapPointsSF.add(new Point(37.76451000, -122.51045));
        mapPointsSF.add(new Point(37.76432000, -122.51044));
        mapPointsSF.add(new Point(37.76417000, -122.51043));
        mapPointsSF.add(new Point(37.76406000, -122.51042));
        mapPointsSF.add(new Point(37.76406000, -122.51042));
        mapPointsSF.add(new Point(37.76396000, -122.51040));
        mapPointsSF.add(new Point(37.76396000, -122.51024));
        mapPointsSF.add(new Point(37.76396000, -122.51016));
        mapPointsSF.add(new Point(37.76397000, -122.51007));
        mapPointsSF.add(new Point(37.76397000, -122.50999));
        mapPointsSF.add(new Point(37.76398000, -122.50982));
        mapPointsSF.add(new Point(37.76399000, -122.50941));
        mapPointsSF.add(new Point(37.76404000, -122.50834));
        mapPointsSF.add(new Point(37.76408000, -122.50726));
        mapPointsSF.add(new Point(37.76413000, -122.50618));
        mapPointsSF.add(new Point(37.76418000, -122.50512));
        mapPointsSF.add(new Point(37.76423000, -122.50405));
        mapPointsSF.add(new Point(37.76428000, -122.50297));
        mapPointsSF.add(new Point(37.76433000, -122.50189));
        mapPointsSF.add(new Point(37.76434000, -122.50148));
        mapPointsSF.add(new Point(37.76436000, -122.50110));
        mapPointsSF.add(new Point(37.76437000, -122.50084));
        mapPointsSF.add(new Point(37.76442000, -122.49976));
        mapPointsSF.add(new Point(37.76446000, -122.49869));
        mapPointsSF.add(new Point(37.76451000, -122.49763));
        mapPointsSF.add(new Point(37.76456000, -122.49653));
        mapPointsSF.add(new Point(37.76457000, -122.49632));
        mapPointsSF.add(new Point(37.76458000, -122.49618));
        mapPointsSF.add(new Point(37.76458000, -122.49608));
        mapPointsSF.add(new Point(37.76459000, -122.49596));
        mapPointsSF.add(new Point(37.76459000, -122.49593));
        mapPointsSF.add(new Point(37.76459000, -122.49584));
        mapPointsSF.add(new Point(37.76461000, -122.49560));
        mapPointsSF.add(new Point(37.76461000, -122.49548));
        mapPointsSF.add(new Point(37.76466000, -122.49440));
        mapPointsSF.add(new Point(37.76470000, -122.49331));
        mapPointsSF.add(new Point(37.76476000, -122.49224));
        mapPointsSF.add(new Point(37.76476000, -122.49224));
        mapPointsSF.add(new Point(37.76291000, -122.49211));
        mapPointsSF.add(new Point(37.76217000, -122.49207));
        mapPointsSF.add(new Point(37.76180000, -122.49204));
        mapPointsSF.add(new Point(37.76110000, -122.49198));
        mapPointsSF.add(new Point(37.76104000, -122.49198));
        mapPointsSF.add(new Point(37.76098000, -122.49197));
        mapPointsSF.add(new Point(37.75917000, -122.49187));
        mapPointsSF.add(new Point(37.75731000, -122.49176));
        // Last entry, returned by getDstPoint for the dummy trip.
        mapPointsSF.add(new Point(37.75591000, -122.49164));

        // The caller owns the returned list; createDummyTripSF passes this same object into the
        // trip it builds.
        return mapPointsSF;
    }


    // Full constructor
    public BWTrip(
            UUID id,
            String tripCategoryId,
            double distanceMeters,                      // meters
            String startAddress,
            String endAddress,
            long startTime,                            // unix time in milliseconds
            long endTime,                              // unix time in milliseconds
            TimeZone startTimeZone,
            TimeZone endTimeZone,
            double southWestLat,
            double southWestLng,
            double northEastLat,
            double northEastLng,
            PointList mapPoints,                       // list of points to draw for map rendering
            String driveId,
            boolean isDummy,
            ArrayList<Integer> organizationIds,
            String tag,

            int synced,
            int scoreMain,
            int scoreSubr1,
            int scoreSubr2)
    {
        // Delegating to the empty no-arg constructor runs the field initializers (new PointList,
        // empty lists, -1 scores) before the assignments below overwrite most of them.
        this();
        // Nothing checks the arguments: a null id, zone or point list is stored as given.
        this.id = id;
        this.tripCategoryId = tripCategoryId;
        this.distanceMeters = distanceMeters;
        this.startAddress = startAddress;
        this.endAddress = endAddress;
        this.startTime = startTime;
        this.endTime = endTime;
        this.startTimeZone = startTimeZone;
        this.endTimeZone = endTimeZone;
        this.southWestLat = southWestLat;
        this.southWestLng = southWestLng;
        this.northEastLat = northEastLat;
        this.northEastLng = northEastLng;
        // The caller's list object is kept, not copied, so later changes made by the caller or
        // through getMapPoints are seen on both sides.
        this.mapPoints = mapPoints;
        this.driveId = driveId;
        this.isDummy = isDummy;
        // Also kept by reference and may be null, which addOrganizationId handles by creating a
        // new list.
        this.organizationIds = organizationIds;
        // A null or empty tag becomes "DRIVER", the same rule the Drive constructor applies to the
        // context tag.
        this.tag = tag != null && !tag.isEmpty() ? tag : "DRIVER";

        // Stored as given; this constructor gives synced no fixed meaning beyond the caller's
        // value.
        this.synced = synced;
        this.scoreMain = scoreMain;
        // The parameters scoreSubr1 and scoreSubr2 feed scoreSub1 and scoreSub2 in that order.
        this.scoreSub1 = scoreSubr1;
        this.scoreSub2 = scoreSubr2;
    }

    /**
     * Leaves id, category, tag, addresses and zones null, numbers 0, scores -1 and the lists
     * empty; getTagDisplayable and smallMapImageCacheKey throw on such a trip until tag and id are
     * set.
     */
    public BWTrip() { }

    /**
     * Copies a Drive into a trip, deriving the category from the drive's organization categories:
     * any organization marked "ONDUTY" makes the trip on duty and is recorded; if there are
     * entries but none on duty, the drive's own category or "OFFDUTY" is used. E.g. {5:"ONDUTY",
     * 8:"OFFDUTY"} gives "ONDUTY" with ids [5], and {8:"PERSONAL"} gives the drive's category.
     */
    public BWTrip(Drive drive)
    {
        // Needed so mapPoints holds a list before the loop below appends to it.
        this();
        this.id = drive.Id();

        // Keys are organization ids and values their category ids for this drive, as the loop
        // below reads them.
        Map<Integer, String> orgCats = drive.OrgCats();
        // without organization categories the trip counts as on duty
        String tripCatId = "ONDUTY";
        // An empty map is handled like null, so the trip stays "ONDUTY" with no organization ids.
        if(orgCats != null && !orgCats.isEmpty())
        {
            // Reset to null so that, if no entry is on duty, the fallback below uses the drive's
            // own category.
            tripCatId = null;
            // The whole map is scanned without stopping early, so every organization marked on
            // duty is recorded, not just the first.
            for(Map.Entry<Integer, String> entry : orgCats.entrySet())
            {
                Integer organizationId = entry.getKey();
                String organizationTripCategoryId = entry.getValue();

                // Each value must be non-null, since equals is called on it; the match is exact
                // and case-sensitive.
                if(organizationTripCategoryId.equals("ONDUTY"))
                {
                    // addOrganizationId skips repeats, though map keys are already unique.
                    addOrganizationId(organizationId);
                    tripCatId = "ONDUTY";
                }
            }
        }
        // Reached only when the map had entries and none was "ONDUTY".
        if(tripCatId == null)
        {
            tripCatId = drive.TripCategoryId();
            // A null or empty drive category falls back to "OFFDUTY", so the stored category is
            // never empty.
            if(tripCatId == null || tripCatId.isEmpty())
            {
                tripCatId = "OFFDUTY";
            }
        }

        // Set only after all branches above have run, so exactly one of the three outcomes is
        // stored.
        this.tripCategoryId = tripCatId;

        this.distanceMeters = drive.Distance();
        this.startAddress = drive.StartAddress();
        this.endAddress = drive.EndAddress();
        this.startTime = drive.StartTime();
        this.endTime = drive.EndTime();
        this.startTimeZone = drive.StartTimeZone();
        this.endTimeZone = drive.EndTimeZone();
        // SouthWestBound and NorthEastBound must return non-null points, and each is fetched
        // twice, once per coordinate.
        this.southWestLat = drive.SouthWestBound().Latitude();
        this.southWestLng = drive.SouthWestBound().Longitude();
        this.northEastLat = drive.NorthEastBound().Latitude();
        this.northEastLng = drive.NorthEastBound().Longitude();
        // Appends into the list made by the field initializer, keeping the drive's location order,
        // so the first and last locations become getSrcPoint and getDstPoint.
        for(Point point : drive.Locations())
            this.mapPoints.add(point);

        // Text form of the same UUID as id, matching createDummyTripSF.
        this.driveId = String.valueOf(drive.Id());
        this.isDummy = false;

        // A drive with no context tag is treated as "DRIVER", the same default as the full
        // constructor.
        String ct = drive.ContextTag();
        this.tag = ct == null || ct.isEmpty() ? "DRIVER" : ct;

        // Every trip built from a Drive is marked 1, unlike the caller-chosen value in the full
        // constructor.
        synced = 1;

        // With no score the three fields keep their -1 initial values.
        DriveScore driveScore = drive.Score();
        if(driveScore != null) {
            // Math.round returns a long, which is cast to int; e.g. 82.5 rounds to 83 and 82.4 to
            // 82, and all three indicators use the COMMON scope with the same false flag.
            this.scoreMain = (int)Math.round(driveScore.Score(DriveScore.Scope.COMMON, DriveScore.Indicator.TOTAL, false ));
            this.scoreSub1 = (int)Math.round(driveScore.Score(DriveScore.Scope.COMMON, DriveScore.Indicator.COOL, false ));
            this.scoreSub2 = (int)Math.round(driveScore.Score(DriveScore.Scope.COMMON, DriveScore.Indicator.ALERT, false ));
        }
    }

    /**
     * Null only for trips built with the no-arg constructor or given a null id.
     */
    public UUID getId() {
        return id;
    }

    /**
     * True only for the trip built by createDummyTripSF.
     */
    public boolean getIsDummy(){
        return this.isDummy;
    }

    /**
     * See the field comment for the values the Drive constructor can produce.
     */
    public String getTripCategoryId() {
        return tripCategoryId;
    }

    /**
     * Same UUID as getId in text form for trips built by the shown constructors.
     */
    public String getDriveId(){
        return this.driveId;
    }

    /**
     * Copied from Drive.Distance or passed in; no unit conversion is done here.
     */
    public double getDistanceMeters() {
        return distanceMeters;
    }

    public String getStartAddress() {
        return startAddress;
    }

    /**
     * Treats null, empty and the placeholders "origin" and "Loading..." as no address; e.g.
     * "Loading..." gives false and "12 Main St" gives true.
     */
    public boolean hasStartAdd() {
        // The null test comes first so the isEmpty and equals calls after it never run on null.
        return  (getStartAddress() != null)
                && !this.startAddress.isEmpty()
                && !this.startAddress.equals("origin")
                && !this.startAddress.equals("Loading...");
    }
    /**
     * Stores the value with no check, so a placeholder stored here makes hasStartAdd return false.
     */
    public void setStartAddress(String startAddress){
        this.startAddress = startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }
    /**
     * Same rule as hasStartAdd, with "destination" as the end-side placeholder instead of
     * "origin".
     */
    public boolean hasEndAdd() {
        // The null check must stay first, for the same reason as in hasStartAdd.
        return  (getEndAddress() != null)
                && !this.endAddress.isEmpty()
                && !this.endAddress.equals("destination")
                && !this.endAddress.equals("Loading...");
    }

    /**
     * No check is made here; hasEndAdd filters out placeholders when the value is read.
     */
    public void setEndAddress(String endAddress){
        this.endAddress = endAddress;
    }

    /**
     * Milliseconds, the value COMPARATOR_REVERSED compares.
     */
    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * May be null for a trip from the no-arg constructor.
     */
    public TimeZone getStartTimeZone()
    {
        return startTimeZone;
    }

    public TimeZone getEndTimeZone()
    {
        return endTimeZone;
    }

    /**
     * The four bound getters return the stored box as is; nothing checks that south is below
     * north.
     */
    public double getSouthWestLat() {
        return southWestLat;
    }

    public double getSouthWestLng() {
        return southWestLng;
    }

    public double getNorthEastLat() {
        return northEastLat;
    }

    public double getNorthEastLng() {
        return northEastLng;
    }

    /**
     * Returns the live list, not a copy, so changes made through it affect getSrcPoint,
     * getDstPoint and the full constructor's caller.
     */
    public PointList getMapPoints() {
        return mapPoints;
    }

    /**
     * Null when the list is null or empty, otherwise the first point; the null test guards a list
     * set to null by the full constructor.
     */
    public Point getSrcPoint(){
        return mapPoints != null && mapPoints.size()>0 ? mapPoints.get(0) : null;
    }

    /**
     * Null on a null or empty list, otherwise the last point; with a single point this returns the
     * same object as getSrcPoint.
     */
    public Point getDstPoint(){
        return mapPoints != null && mapPoints.size()>0 ? mapPoints.get(mapPoints.size()-1) : null;
    }

    /**
     * Can be null if the full constructor was given null and addOrganizationId has not run since.
     */
    public ArrayList<Integer> getOrganizationIds() {
        return organizationIds;
    }

    /**
     * Never null, since the field starts non-null and is never set to null.
     */
    public ArrayList<BWOrganization> getOrganizations() {
        return organizations;
    }

    /**
     * Uses the same COMMON-scope rounding as the Drive constructor, so scores set here and there
     * agree for the same DriveScore.
     */
    public void setScore(DriveScore score)
    {
        // A null score leaves the previous values in place, e.g. -1 stays -1 rather than being
        // reset.
        if(score!=null) {
            // Math.round gives a long that is narrowed to int; e.g. 79.5 becomes 80.
            this.scoreMain = (int)Math.round(score.Score(DriveScore.Scope.COMMON, DriveScore.Indicator.TOTAL, false ));
            this.scoreSub1 = (int)Math.round(score.Score(DriveScore.Scope.COMMON, DriveScore.Indicator.COOL, false ));
            this.scoreSub2 = (int)Math.round(score.Score(DriveScore.Scope.COMMON, DriveScore.Indicator.ALERT, false ));
        }
    }

    /**
     * -1 means no score has been set.
     */
    public int getScoreMain() {
        return scoreMain;
    }

    /**
     * -1 means no score has been set; otherwise the rounded COOL indicator.
     */
    public int getScoreSub1() {
        return scoreSub1;
    }

    /**
     * -1 means no score has been set; otherwise the rounded ALERT indicator.
     */
    public int getScoreSub2() {
        return scoreSub2;
    }

    /**
     * False unless setManualMonitoring(true) has been called.
     */
    public boolean getManualMonitoring(){
        return manualMonitoring;
    }
    public void setManualMonitoring(boolean manualMonitoring){
        this.manualMonitoring = manualMonitoring;
    }
    /**
     * 1 for Drive-built and dummy trips, the caller's value for the full constructor, 0 for the
     * no-arg constructor.
     */
    public int getSynced() {
        return synced;
    }
    /**
     * Returned raw, so it may be null after setTag(null) or the no-arg constructor.
     */
    public String getTag() {
        return tag;
    }

    /**
     * Maps the tag to a localized label from the context's resources; any value not listed, such
     * as "BIKE", falls through to the driver label along with "DRIVER", so unknown tags show as
     * driver trips.
     */
    public String getTagDisplayable(Context context) {
        // Switching on a String calls hashCode on it, so a null tag throws NullPointerException
        // here.
        switch (tag){
            case "OTHER":
                return context.getString(R.string.tagOther);
            case "WATER":
                return context.getString(R.string.tagWater);
            case "PUBLIC_TRANSPORT":
                return context.getString(R.string.tagPublicTransportation);
            case "PASSENGER":
                return context.getString(R.string.tagPassenger);
            // "DRIVER" shares the default branch, so it needs no case of its own to get the driver
            // label.
            case "DRIVER":
            default:
                return context.getString(R.string.tagDriver);
        }
    }

    /**
     * Unlike the constructors, this keeps null or empty as given instead of defaulting to
     * "DRIVER".
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Concatenates the id text with the fixed suffix, giving a key of the form
     * <uuid>KEY_SMALL_MAP; getId() must be non-null or this throws.
     */
    public String smallMapImageCacheKey(){
        return  (this.getId().toString()).trim() + smallMapCacheKeyPostFix;
    }

    /**
     * Stores the value with no check, so unlike the Drive constructor it can leave the category
     * null or empty.
     */
    public void setTripCategoryId(String tripCategoryId) {
        this.tripCategoryId = tripCategoryId;
    }
}
