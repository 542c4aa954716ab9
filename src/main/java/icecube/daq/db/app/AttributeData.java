/*
 * Holds a fixed table of database attribute prefixes, each with a mixed-case spelling, a class
 * name and a readable description, built once by the static initializer. getClassName maps an ID
 * column name such as "prodTypeId" to the class of the entry whose lowercase prefix plus "id"
 * makes up the whole name. isPrefixFor and the static iterator let callers scan the entries
 * themselves. The constructor is private, so the entries added here are the complete set.
 */
package icecube.daq.db.app;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Utility class which maps attribute names to their mixed-case names,
 * class names and descriptions.
 */
class AttributeData
{
    /**
     * Shared by every caller and filled once when the class loads; entries stay in insertion
     * order, which is alphabetical by lowercase name, so a shorter prefix such as "prod" is always
     * visited before a longer one such as "prodtype".
     */
    private static ArrayList list = new ArrayList();

    static {
        list.add(new AttributeData("assem", "assem", "Assembly",
                                   "assembly"));
        list.add(new AttributeData("bmj", "bmj", "BenchMachineJig",
                                   "bench/machine/jig"));
        // This entry has no class name or description, so getClassName returns null for
        // "dateTimeId", just as it does for an unknown name.
        list.add(new AttributeData("datetime", "dateTime", null, null));
        list.add(new AttributeData("dcdiscrim", "dcDiscrim",
                                   "DOMCal_DiscrimType",
                                   "DOM calibration discriminator type"));
        list.add(new AttributeData("dcmodel", "dcModel", "DOMCal_Model",
                                   "DOM calibration model"));
        list.add(new AttributeData("dcparam", "dcParam", "DOMCal_Param",
                                   "DOM calibration parameter"));
        list.add(new AttributeData("domcal", "domcal", "DOMCalibration",
                                   "DOM calibration"));
        list.add(new AttributeData("dtacond", "dtACond", "DT_ACond",
                                   "DOMTest analysis condition"));
        list.add(new AttributeData("dtanalysis", "dtAnalysis", "DT_Analysis",
                                   "DOMTest analysis"));
        list.add(new AttributeData("dtaxml", "dtAXML", "DT_AnXML",
                                   "DOMTest analysis XML"));
        list.add(new AttributeData("dtcond", "dtCond", "DT_Cond",
                                   "DOMTest condition"));
        list.add(new AttributeData("dtdecision", "dtDecision",
                                   "DT_Decision", "DOMTest decision"));
        list.add(new AttributeData("dtdecstat", "dtDecStat",
                                   "DT_DecStatistics",
                                   "DOMTest decision statistics"));
        list.add(new AttributeData("dtdxml", "dtDXML",
                                   "DT_DecisionXML", "DOMTest decision XML"));
        list.add(new AttributeData("dtfiles", "dtFiles", "DT_Files",
                                   "DOMTest files"));
        list.add(new AttributeData("dtinput", "dtInput", "DT_Input",
                                   "DOMTest input"));
        list.add(new AttributeData("dtinputtype", "dtInputType",
                                   "DT_Input_Type", "DOMTest input type"));
        list.add(new AttributeData("dtjudge", "dtJudge", "DT_Judgement",
                                   "DOMTest judgement"));
        list.add(new AttributeData("dtparameter", "dtParameter",
                                   "DT_Parameter", "DOMTest parameter"));
        list.add(new AttributeData("dtresults", "dtResults", "DT_Results",
                                   "DOMTest results"));
        list.add(new AttributeData("fat", "fat", "FAT", "FAT"));
        list.add(new AttributeData("fatconnection", "fatConn",
                                   "FAT_Connection", "FAT connection"));
        list.add(new AttributeData("info", "info", "Info", "information"));
        list.add(new AttributeData("infotype", "infoType", "InfoType",
                                   "information type"));
        list.add(new AttributeData("lab", "lab", "Laboratory",
                                   "laboratory"));
        list.add(new AttributeData("labdesc", "labDesc",
                                   "LabDescription", "laboratory description"));
        list.add(new AttributeData("prod", "prod", "Product", "product"));
        list.add(new AttributeData("prodtype", "prodType", "ProductType",
                                   "product type"));
        list.add(new AttributeData("stfdep", "stfDep", "STFDependency",
                                   "STF dependency"));
        list.add(new AttributeData("stfparam", "stfParam", "STFParameter",
                                   "STF parameter"));
        list.add(new AttributeData("stfparamtype", "stfParamType",
                                   "STFParameterType",
                                   "STF parameter type"));
        list.add(new AttributeData("stfresult", "stfResult", "STFResult",
                                   "STF result"));
        list.add(new AttributeData("stftest", "stfTest", "STFTest",
                                   "STF test"));
        list.add(new AttributeData("stftesttype", "stfTestType",
                                   "STFTestType", "STF test type"));
        list.add(new AttributeData("tech", "tech", "Technician",
                                   "technician"));
    }

    private String lowerCase;
    private String mixedCase;
    private String className;
    private String description;

    /**
     * Private so that instances come only from the static table above; lowerCase is assumed to be
     * all lowercase because getClassName compares it with a lowercased name.
     */
    private AttributeData(String lowerCase, String mixedCase,
                          String className, String description)
    {
        this.lowerCase = lowerCase;
        this.mixedCase = mixedCase;
        this.className = className;
        this.description = description;
    }

    /**
     * Matching ignores case because the name is lowercased first. For example, "prodTypeId"
     * becomes "prodtypeid"; the "prod" entry fails the length test (10 is not 4 + 2), and then
     * "prodtype" matches (8 + 2 = 10), so the result is "ProductType".
     */
    static final String getClassName(String idName)
    {
        String lowName = idName.toLowerCase();

        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            AttributeData ad = (AttributeData) iter.next();

            // Taken together, the three tests require the name to be exactly the prefix followed
            // by "id"; without the length test, the earlier "prod" entry would claim "prodtypeid".
            if (lowName.startsWith(ad.lowerCase) &&
                lowName.length() == (ad.lowerCase.length() + 2) &&
                lowName.endsWith("id"))
            {
                return ad.className;
            }
        }

        // Reached when no entry fits, e.g. "fooId" or a name without the "id" suffix; a null
        // idName never gets here because toLowerCase throws NullPointerException.
        return null;
    }

    String getDescription()
    {
        return description;
    }

    String getLowerCase()
    {
        return lowerCase;
    }

    String getMixedCase()
    {
        return mixedCase;
    }

    /**
     * A case-insensitive prefix test, so "ProdTypeId" is accepted by both the "prod" and
     * "prodtype" entries, and a caller that stops at the first match gets "prod".
     */
    boolean isPrefixFor(String str)
    {
        if (str == null) { return false; }
        // Returns false for a string shorter than the prefix, so that substring below cannot throw
        // StringIndexOutOfBoundsException.
        if (str.length() < lowerCase.length()) { return false; }

        String substr = str.substring(0, lowerCase.length());
        return substr.equalsIgnoreCase(lowerCase);
    }

    /**
     * Walks the shared list itself in table order, so every call sees the same entries.
     */
    static Iterator iterator() {
        return list.iterator();
    }
}
