/*
 * Builds one driving-score report from any of three sources (a DrivingScoreReport, an accuscore
 * report, or lists of personal and group rows) and turns it into display values. Each public
 * constructor first calls the private one, which fixes the report type and creates empty lists. It
 * then sets the score range, the three current scores, an optional progress per score, a personal
 * history and the groups. The getters read the report type to pick labels, text formats and
 * whether progress is shown, and scoreRate maps each score into 0 to 1 within the range. A shared
 * Gson instance writes and reads whole reports as JSON.
 */
package com.talvolia.datamodel;

import android.content.Context;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.typeadapter.RuntimeTypeAdapterFactory;
import com.mivaren.context.DriveScore;
import com.mivaren.context.DrivingScoreReport;
import com.mivaren.context.Group;
import com.mivaren.context.Rank;
import com.mivaren.context.Stat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.aaafoundation.fleet.R;

public class BWScoreReport
{
	private static GsonBuilder gsonBuilder;
	/**
	 * Lets Gson tell the two registered BWScorePersonal subclasses apart in JSON, so
	 * bwScorePersonalHistory elements are read back as the subclass they were written as rather
	 * than as the base type.
	 */
	private static RuntimeTypeAdapterFactory<BWScorePersonal> adapter;
	private static Gson gson;

	static
	{
		gsonBuilder = new GsonBuilder();
		adapter = RuntimeTypeAdapterFactory.of(BWScorePersonal.class)
				.registerSubtype(BWScorePersonalDefault.class)
				.registerSubtype(BWScorePersonalLafarge.class);
		// Field names are written in lower case with underscores, so bwScoreGroup becomes
		// bw_score_group. Static fields such as these three are left out of the JSON by Gson.
		gson = gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
				.registerTypeAdapterFactory(adapter).create();
	}

	private BWScoreReportType reportType = BWScoreReportType.DEFAULT;

	private ArrayList<BWScoreGroup> bwScoreGroup;
	private ArrayList<BWScorePersonal> bwScorePersonalHistory;

	/**
	 * Score range used by scoreRate; each public constructor sets its own: 0 to 100, 0 to 1000 or
	 * 0 to 90.
	 */
	private float minScore = 0f;
	private float maxScore = 100f;

	private float scoreMain = 0f;
	private float scoreSub1 = 0f;
	private float scoreSub2 = 0f;

	/**
	 * Change since the comparison score. Only the DrivingScoreReport constructor sets these, and
	 * only the DEFAULT type shows them as text.
	 */
	private float scoreProgressMain = 0f;
	private float scoreProgressSub1 = 0f;
	private float scoreProgressSub2 = 0f;

	/**
	 * Shared first step of the public constructors: sets the type and gives both lists a fresh
	 * empty ArrayList, so later code can add to them without null checks.
	 */
	private BWScoreReport(BWScoreReportType type)
	{
		reportType = type;
		bwScoreGroup = new ArrayList<>();
		bwScorePersonalHistory = new ArrayList<>();
	}

	public BWScoreReport(DrivingScoreReport dsr)
	{
		this(BWScoreReportType.DEFAULT);

		minScore = 0.0f;
		maxScore = 100.0f;

		// DriveScores - Personal info.
		ArrayList<DriveScore> driveScores = dsr.DriveScores();

		for (int i = 0; i < driveScores.size(); i++)
		{
			DriveScore driveScore = driveScores.get(i);

			String week = driveScore.Week();

			// Each indicator score is rounded to a whole number before use, so 81.5 becomes 82.
			int scoreTotal = (int)(Math.round(driveScore.Score(DriveScore.Scope.COMMON,
					DriveScore.Indicator.TOTAL,
					false)));
			int scoreCool = (int)(Math.round(driveScore.Score(DriveScore.Scope.COMMON,
					DriveScore.Indicator.COOL,
					false)));
			int scoreAlert = (int)(Math.round(driveScore.Score(DriveScore.Scope.COMMON,
					DriveScore.Indicator.ALERT,
					false)));

			int scoreEco = (int)(Math.round(driveScore.Score(DriveScore.Scope.COMMON,
					DriveScore.Indicator.ECO,
					false)));
			int scoreAcceleration = (int)(Math.round(driveScore.Score(DriveScore.Scope.COMMON,
					DriveScore.Indicator.ACCELERATION,
					false)));
			int scoreDeceleration = (int)(Math.round(driveScore.Score(DriveScore.Scope.COMMON,
					DriveScore.Indicator.DECELERATION,
					false)));
			int scoreCornering = (int)(Math.round(driveScore.Score(DriveScore.Scope.COMMON,
					DriveScore.Indicator.CORNERING,
					false)));
			int scoreJerk = (int)(Math.round(driveScore.Score(DriveScore.Scope.COMMON,
					DriveScore.Indicator.JERK,
					false)));
			int scoreSwerve = (int)(Math.round(driveScore.Score(DriveScore.Scope.COMMON,
					DriveScore.Indicator.SWERVE,
					false)));
			int scorePhoneHandling = (int)(Math.round(driveScore.Score(DriveScore.Scope.COMMON,
					DriveScore.Indicator.PHONEHANDLING,
					false)));
			int scoreSpeeding = (int)(Math.round(driveScore.Score(DriveScore.Scope.COMMON,
					DriveScore.Indicator.SPEEDING,
					false)));

			if (i == 0)
			{
				// The first entry holds the current scores; progress is taken against the delta scores.
				scoreMain = scoreTotal;
				scoreSub1 = scoreCool;
				scoreSub2 = scoreAlert;

				// Example: a rounded total of 82 and a rounded total of 78 for the same indicator
				// with the last argument true give a progress of 4, shown as "+4".
				scoreProgressMain = scoreMain - ((int)(Math.round(driveScore.Score(DriveScore.Scope.COMMON,
						DriveScore.Indicator.TOTAL,
						true))));
				scoreProgressSub1 = scoreSub1 - ((int)(Math.round(driveScore.Score(DriveScore.Scope.COMMON,
						DriveScore.Indicator.COOL,
						true))));
				scoreProgressSub2 = scoreSub2 - ((int)(Math.round(driveScore.Score(DriveScore.Scope.COMMON,
						DriveScore.Indicator.ALERT,
						true))));
			}

			// Every entry, the first included, goes into the history in input order. Arguments
			// follow the BWScorePersonalDefault order, with alert passed before cool.
			bwScorePersonalHistory.add(new BWScorePersonalDefault(reportType,
					week,
					scoreTotal,
					scoreAlert,
					scoreCool,
					scoreEco,
					scoreAcceleration,
					scoreDeceleration,
					scoreCornering,
					scoreJerk,
					scoreSwerve,
					scorePhoneHandling,
					scoreSpeeding));
		}

		// Groups - Team things
		ArrayList<Group> drivingGroup = dsr.Groups();
		// A null group list yields no groups, and ranks and stats are then not read at all.
		if (drivingGroup == null)
		{
			bwScoreGroup = new ArrayList<>();
		}
		else
		{
			// First of all, we get the group list.
			HashMap<Integer, BWScoreGroup> tmpGroupHashMap = new HashMap<>();

			for (int j = 0; j < drivingGroup.size(); j++)
			{
				Group group = drivingGroup.get(j);

				BWScoreGroup tmpBWScoreGroup = new BWScoreGroup(reportType);
				tmpBWScoreGroup.setTeamName(group.Name());
				tmpBWScoreGroup.setOrgId(group.OrgId());
				tmpBWScoreGroup.setOrgName(group.Organization());
				// Groups are keyed by id, so a later group with the same id replaces the earlier
				// one.
				tmpGroupHashMap.put(group.Id(), tmpBWScoreGroup);
			}

			// Second, we get ranks of each group and add them into the groups.
			ArrayList<Rank> drivingRank = dsr.Ranks();
			for (int k = 0; k < drivingRank.size(); k++)
			{
				Rank rank = drivingRank.get(k);

				BWScoreGroup tmpBWScoreGroup = tmpGroupHashMap.get(rank.GroupId());

				// Ranks and stats whose group id matches no group are skipped.
				if (tmpBWScoreGroup != null)
				{
					tmpBWScoreGroup.setGroupRank(rank.RankPosition());
					tmpBWScoreGroup.setGroupSize(rank.TotalDrivers());
				}
			}

			// Third, we get the stats of each group and add them into the groups.
			ArrayList<Stat> drivingStat = dsr.Stats();
			for (int l = 0; l < drivingStat.size(); l++)
			{
				Stat stat = drivingStat.get(l);

				BWScoreGroup tmpBWScoreGroup = tmpGroupHashMap.get(stat.GroupId());

				if (tmpBWScoreGroup != null)
				{
					int tripTotal = (int) stat.TripDistanceMetersWeeklySumSum();
					// Group scores are distance-weighted averages; for example, a weighted total
					// of 164000 over 2000 meters gives 82. When the summed distance truncates to
					// zero or less, the group scores are not set, which also avoids dividing by
					// zero.
					if (tripTotal > 0)
					{
						tmpBWScoreGroup.setScoreMain((int) Math.round(
								stat.TotalSumWeightedByTripDistanceMetersWeeklySum() / tripTotal));
						tmpBWScoreGroup.setScoreSub1((int) Math.round(
								stat.CoolSumWeightedByTripDistanceMetersWeeklySum() / tripTotal));
						tmpBWScoreGroup.setScoreSub2((int) Math.round(
								stat.AlertSumWeightedByTripDistanceMetersWeeklySum() / tripTotal));
					}
				}
			}

			// Groups come out in HashMap iteration order, not in the order of the input list.
			bwScoreGroup.addAll(tmpGroupHashMap.values());
		}
	}

	/**
	 * Current scores come from the report's current values, and the single group carries last
	 * week's values with no organization id or name. Progress stays at zero.
	 */
	public BWScoreReport(ScoreReportAccuscore accuscore)
	{
		this(BWScoreReportType.ACCUSCORE);

		minScore = 0f;
		maxScore = 1000f;

		scoreMain = accuscore.getCurrent_total();
		scoreSub1 = accuscore.getCurrent_distracted();
		scoreSub2 = accuscore.getCurrent_aggressive();

		BWScoreGroup tmpBWScoreGroup = new BWScoreGroup(reportType);
		tmpBWScoreGroup.setTeamName(accuscore.getGroup());
		tmpBWScoreGroup.setOrgId(0);
		tmpBWScoreGroup.setOrgName("");
		tmpBWScoreGroup.setGroupRank(accuscore.getGroup_rank());
		tmpBWScoreGroup.setGroupSize(accuscore.getGroup_driver_count());
		tmpBWScoreGroup.setScoreMain(accuscore.getLast_week_total());
		tmpBWScoreGroup.setScoreSub1(accuscore.getLast_week_distracted());
		tmpBWScoreGroup.setScoreSub2(accuscore.getLast_week_aggressive());

		bwScoreGroup.add(tmpBWScoreGroup);
	}

	/**
	 * History rows keep input order, and the first row gives the current total, braking and
	 * acceleration; no progress is computed. Groups are added in input order with an empty
	 * organization name.
	 */
	public BWScoreReport(List<ScoreReportLafargePersonal> p, List<ScoreReportLafargeGroup> g)
	{
		this(BWScoreReportType.LAFARGE);

		minScore = 0f;
		maxScore = 90f;

		// Personal
		for (int i = 0; i < p.size(); i++)
		{
			ScoreReportLafargePersonal lafargePersonal = p.get(i);

			String week = lafargePersonal.getWeek();
			String tripCategoryId = lafargePersonal.getTripCategoryId();
			float totalDistanceMeters = lafargePersonal.getTotalDistanceMeters();
			float scoreTotal = lafargePersonal.getTotal();
			float scoreBraking = lafargePersonal.getBraking();
			float scoreAcceleration = lafargePersonal.getAcceleration();
			float scoreTimeOfSpeed = lafargePersonal.getTimeOfSpeed();
			float scoreFatigue = lafargePersonal.getFatigue();

			if (i == 0)
			{
				scoreMain = scoreTotal;
				scoreSub1 = scoreBraking;
				scoreSub2 = scoreAcceleration;
			}

			bwScorePersonalHistory.add(new BWScorePersonalLafarge(reportType,
					week,
					tripCategoryId,
					totalDistanceMeters,
					scoreTotal,
					scoreBraking,
					scoreAcceleration,
					scoreTimeOfSpeed,
					scoreFatigue));
		}

		// Groups - Team things
		for (ScoreReportLafargeGroup lafargeGroup : g)
		{
			int orgId = lafargeGroup.getOrgId();
			String teamName = lafargeGroup.getTeamName();
			int groupSize = lafargeGroup.getGroupSize();
			int rank = lafargeGroup.getRank();
			float scoreTotal = lafargeGroup.getTotal();
			float scoreBraking = lafargeGroup.getBraking();
			float scoreAcceleration = lafargeGroup.getAcceleration();

			bwScoreGroup.add(new BWScoreGroup(reportType,
					teamName,
					scoreTotal,
					scoreBraking,
					scoreAcceleration,
					rank,
					groupSize,
					orgId,
					""));
		}
	}

	/**
	 * Expects JSON in the form serialize writes, with underscore field names and subtype labels on
	 * history entries.
	 */
	public static BWScoreReport deserialize(String jsonString)
	{
		return gson.fromJson(jsonString, BWScoreReport.class);
	}

	/**
	 * Every report type, and any other value through the default branch, uses the same total-score
	 * label.
	 */
	public static String getScoreMainName(Context context, BWScoreReportType reportType)
	{
		switch (reportType)
		{
			default:
			case DEFAULT:
			case ACCUSCORE:
			case LAFARGE:
				return context.getString(R.string.total_score);
		}
	}

	/**
	 * The label follows what each constructor stores in scoreSub1: the cool indicator, the
	 * distracted score or the braking score.
	 */
	public static String getScoreSub1Name(Context context, BWScoreReportType reportType)
	{
		switch (reportType)
		{
			default:
			case DEFAULT:
				return context.getString(R.string.handling_score);
			case ACCUSCORE:
				return context.getString(R.string.distracted_score);
			case LAFARGE:
				return context.getString(R.string.HarshBrakes);
		}
	}

	/**
	 * The label follows what each constructor stores in scoreSub2: the alert indicator, the
	 * aggressive score or the acceleration score.
	 */
	public static String getScoreSub2Name(Context context, BWScoreReportType reportType)
	{
		switch (reportType)
		{
			default:
			case DEFAULT:
				return context.getString(R.string.focus_score);
			case ACCUSCORE:
				return context.getString(R.string.aggressive_score);
			case LAFARGE:
				return context.getString(R.string.HarshAccelerations);
		}
	}

	/**
	 * Clamps the score into the report's range, then scales it to 0 to 1. Example: for ACCUSCORE,
	 * 750 gives 0.75. For LAFARGE, 95 is clamped to 90 and gives 1.0, and a negative score gives
	 * 0.
	 */
	private float scoreRate(float score)
	{
		float newScore = Math.max(minScore, Math.min(maxScore, score));
		return (newScore - minScore) / (maxScore - minScore);
	}

	/**
	 * Returns the live list, so changes made by the caller show in the report and in later
	 * serialize output.
	 */
	public ArrayList<BWScoreGroup> getBwScoreGroup()
	{
		return bwScoreGroup;
	}

	public ArrayList<BWScorePersonal> getBwScorePersonalHistory()
	{
		return bwScorePersonalHistory;
	}

	/**
	 * Only LAFARGE reports keep zero scores visible; every other type tells the caller to hide
	 * them.
	 */
	public boolean getHideScoreWhenZero()
	{
		switch (reportType)
		{
			case LAFARGE:
				return false;
			default:
				return true;
		}
	}

	public BWScoreReportType getReportType()
	{
		return reportType;
	}

	public String getScoreMainName(Context context)
	{
		return getScoreMainName(context, reportType);
	}

	public String getScoreMainProgressText()
	{
		switch (reportType)
		{
			case LAFARGE:
			case ACCUSCORE:
			{
				return "";
			}
			default:
			{
				// The main progress gets a plus sign only when above zero, so zero shows as "0".
				// The two sub-score progress texts also prefix zero, giving "+0".
				return ((scoreProgressMain > 0f ? "+" : "") + (String.valueOf(Math.round(scoreProgressMain))));
			}
		}
	}

	public float getScoreMainRate()
	{
		return scoreRate(scoreMain);
	}

	public String getScoreMainText()
	{
		switch (reportType)
		{
			case LAFARGE:
			{
				// LAFARGE scores keep two decimals, so 7.5 shows as "7.50". The default locale is
				// used, so the separator may be a comma. Other types round to whole numbers, so
				// 82.6 shows as "83".
				return String.format("%1.2f", scoreMain);
			}
			default:
			{
				return String.valueOf(Math.round(scoreMain));
			}
		}
	}

	public String getScoreSub1Name(Context context)
	{
		return getScoreSub1Name(context, reportType);
	}

	public String getScoreSub1ProgressText()
	{
		switch (reportType)
		{
			case LAFARGE:
			case ACCUSCORE:
			{
				return "";
			}
			default:
			{
				return ((scoreProgressSub1 >= 0f ? "+" : "") + (String.valueOf(Math.round(scoreProgressSub1))));
			}
		}
	}

	public float getScoreSub1Rate()
	{
		return scoreRate(scoreSub1);
	}

	public String getScoreSub1Text()
	{
		switch (reportType)
		{
			case LAFARGE:
			{
				return String.format("%1.2f", scoreSub1);
			}
			default:
			{
				return String.valueOf(Math.round(scoreSub1));
			}
		}
	}

	public String getScoreSub2Name(Context context)
	{
		return getScoreSub2Name(context, reportType);
	}

	public String getScoreSub2ProgressText()
	{
		switch (reportType)
		{
			case LAFARGE:
			case ACCUSCORE:
			{
				return "";
			}
			default:
			{
				return ((scoreProgressSub2 >= 0f ? "+" : "") + (String.valueOf(Math.round(scoreProgressSub2))));
			}
		}
	}

	public float getScoreSub2Rate()
	{
		return scoreRate(scoreSub2);
	}

	public String getScoreSub2Text()
	{
		switch (reportType)
		{
			case LAFARGE:
			{
				return String.format("%1.2f", scoreSub2);
			}
			default:
			{
				return String.valueOf(Math.round(scoreSub2));
			}
		}
	}

	public String serialize()
	{
		// Writes the type, range, current and progress scores, the groups and the history, with
		// each history entry's subtype label; deserialize reads this form back.
		return gson.toJson(this);
	}
}
