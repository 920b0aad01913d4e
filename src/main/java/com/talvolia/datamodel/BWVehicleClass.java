/*
 * Describes a vehicle class: its string id, region, weight range and labels, built either from
 * plain values or from a VehicleClass. getType and the static getId translate between the string
 * ids and the Type enum, and compareTo orders classes by that enum. getWeightString formats the
 * weight range for display through UnitFormatter.
 */
package com.talvolia.datamodel;

import android.content.Context;

import app.service.UnitFormatter;

import com.mivaren.context.VehicleClass;

public class BWVehicleClass implements Comparable<BWVehicleClass>
{
	/**
	 * Declaration order sets the sort order used by compareTo: any first, then cycle, then class0
	 * to class8.
	 */
	public enum Type
	{
		any,
		cycle,
		class0,
		class1,
		class2,
		class3,
		class4,
		class5,
		class6,
		class7,
		class8;
	}

	public static final String CLASS_0   = "CLASS0";
	public static final String CLASS_1   = "CLASS1";
	public static final String CLASS_2   = "CLASS2";
	public static final String CLASS_3   = "CLASS3";
	public static final String CLASS_4   = "CLASS4";
	public static final String CLASS_5   = "CLASS5";
	public static final String CLASS_6   = "CLASS6";
	public static final String CLASS_7   = "CLASS7";
	public static final String CLASS_8   = "CLASS8";
	public static final String CLASS_ANY = "ANY";
	public static final String CLASS_M   = "CLASSM";

	private String id;
	private String regionId;
	private int minWeight;
	private int maxWeight;
	private String regionLabel;
	private String label;

	public BWVehicleClass(String id, String regionId, int minWeight, int maxWeight, String regionLabel, String label)
	{
		this.id = id;
		this.regionId = regionId;
		this.minWeight = minWeight;
		this.maxWeight = maxWeight;
		this.regionLabel = regionLabel;
		this.label = label;
	}

	public String getId()
	{
		return id;
	}

	public String getLabel()
	{
		return label;
	}

	public int getMaxWeight()
	{
		return maxWeight;
	}

	public int getMinWeight()
	{
		return minWeight;
	}

	public String getRegionId()
	{
		return regionId;
	}

	public String getRegionLabel()
	{
		return regionLabel;
	}

	public Type getType()
	{
		// The id must not be null, since switching on a null String throws NullPointerException.
		// Any id not listed, as well as ANY, maps to Type.any.
		switch (this.id)
		{
			default:
			case CLASS_ANY: return Type.any;
			case CLASS_M:   return Type.cycle;
			case CLASS_0:   return Type.class0;
			case CLASS_1:   return Type.class1;
			case CLASS_2:   return Type.class2;
			case CLASS_3:   return Type.class3;
			case CLASS_4:   return Type.class4;
			case CLASS_5:   return Type.class5;
			case CLASS_6:   return Type.class6;
			case CLASS_7:   return Type.class7;
			case CLASS_8:   return Type.class8;
		}
	}

	public String getWeightString(Context context)
	{
		String minWeightString = UnitFormatter.formatWeight(context, getMinWeight(), UnitFormatter.RoundingStep.Hundred);
		String maxWeightString = UnitFormatter.formatWeight(context, getMaxWeight(), UnitFormatter.RoundingStep.Hundred);
		// Both weights are rounded to a step of a hundred by UnitFormatter and joined as "min -
		// max".
		return String.format("%s - %s", minWeightString, maxWeightString);
	}

	public static String getId(Type type)
	{
		switch (type)
		{
			default:
			// The reverse of getType for every Type value, so getId(getType()) gives back a known
			// id and gives ANY for an unknown one.
			case any:    return CLASS_ANY;
			case cycle:  return CLASS_M;
			case class0: return CLASS_0;
			case class1: return CLASS_1;
			case class2: return CLASS_2;
			case class3: return CLASS_3;
			case class4: return CLASS_4;
			case class5: return CLASS_5;
			case class6: return CLASS_6;
			case class7: return CLASS_7;
			case class8: return CLASS_8;
		}
	}

	@Override
	public int compareTo(BWVehicleClass bwvc)
	{
		// Classes of the same Type compare equal even with different regions or weights, and
		// unknown ids sort together with ANY.
		return Integer.compare(getType().ordinal(), bwvc.getType().ordinal());
	}

	public BWVehicleClass(VehicleClass vc)
	{
		this.id = vc.Id();
		this.regionId = vc.regionId();
		// Weights are narrowed to int by a cast.
		this.minWeight = (int)vc.MinWeight();
		this.maxWeight = (int)vc.MaxWeight();
		this.regionLabel = vc.RegionLabel();
		this.label = vc.Label();
	}
}
