/*
 * Holds one configuration parameter: a group enum, a group name, a key and a value. All four
 * fields are written together by the private setter and then only read through the getters. The
 * constructor is private too.
 */
package com.calmelio.beehd.defs;

/**
 * Configuration Parameter Object - Data structure
 * 
 */
public class RvV2oipCfgParamObj
{

    private RvV2oipCfgGroupType mgroup;

    private String mgroupName;

    private String mkey;

    private String mvalue;

    private RvV2oipCfgParamObj()
    {
    };

    private void setRvV2oipCfgParamObj(RvV2oipCfgGroupType group,
	    String groupName, String key, String value)
    {
	mgroup = group;
	mgroupName = groupName;
	mkey = key;
	mvalue = value;
    }

    /**
     * Getters
     * 
     * 
     */
    public RvV2oipCfgGroupType getGroup()
    {
	return mgroup;
    }

    public String getGroupName()
    {
	return mgroupName;
    }

    public String getKey()
    {
	return mkey;
    }

    public String getValue()
    {
	return mvalue;
    }
}
