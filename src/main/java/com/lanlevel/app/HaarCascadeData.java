/*
 * Holds a trained OpenCV boosted Haar cascade, serialized in the OpenCV storage XML format, as one
 * Java string constant, so a detector can be built from it without reading a separate resource.
 * The cascade scans a 24x24 window through 12 stages run in order, and a window is rejected at the
 * first stage it fails. Each stage adds up the leaf values of its depth-1 weak classifiers and
 * passes when the total is at least its stageThreshold. Each weak classifier reads one entry of
 * the features list by its zero-based index. Each feature is a set of weighted rectangles, and a
 * tilted flag of 1 marks rotated rectangles.
 */
package com.lanlevel.app;

// OpenCV Haar cascade (24x24 window, 12 boosted stages) stored as XML text.
public class HaarCascadeData {
    /**
     * In each internalNodes entry, 0 and -1 are the left and right child links to leaves, the
     * third number is the feature index, and the last is the split threshold. A feature value
     * below the threshold takes the first leafValue, and any other value takes the second. For
     * example, the first stump of stage 0 adds -1.0498 when feature 20 is below 0.2201 and +0.4700
     * otherwise. Each rect reads x y width height weight, so feature 0 weighs a 4x16 block at -1
     * against two 2x8 blocks at +2. Feature indices must stay in step with the order of the
     * features list, and every stage's weak classifier count must match its maxWeakCount.
     */
    static String cascadeXml =
        "<?xml version=\"1.0\"?>\n" +
        "<opencv_storage>\n" +
        "<cascade>\n" +
        "  <stageType>BOOST</stageType>\n" +
        "  <featureType>HAAR</featureType>\n" +
        "  <height>24</height>\n" +
        "  <width>24</width>\n" +
        "  <stageParams>\n" +
        "    <boostType>RAB</boostType>\n" +
        "    <minHitRate>9.4999998807907104e-01</minHitRate>\n" +
        "    <maxFalseAlarm>4.0000000596046448e-01</maxFalseAlarm>\n" +
        "    <weightTrimRate>9.4999998807907104e-01</weightTrimRate>\n" +
        "    <maxDepth>1</maxDepth>\n" +
        "    <maxWeakCount>100</maxWeakCount></stageParams>\n" +
        "  <featureParams>\n" +
        "    <maxCatCount>0</maxCatCount>\n" +
        "    <featSize>1</featSize>\n" +
        "    <mode>ALL</mode></featureParams>\n" +
        "  <stageNum>12</stageNum>\n" +
        "  <stages>\n" +
        "    <!-- stage 0 -->\n" +
        "    <_>\n" +
        "      <maxWeakCount>5</maxWeakCount>\n" +
        "      <stageThreshold>-1.2762113809585571e+00</stageThreshold>\n" +
        "      <weakClassifiers>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 20 2.2012206912040710e-01</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -1.0498410463333130e+00 4.6995449066162109e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 16 -9.1645061969757080e-02</internalNodes>\n" +
        "          <leafValues>\n" +
        "            5.9077030420303345e-01 -4.1198849678039551e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 41 -5.8135956525802612e-02</internalNodes>\n" +
        "          <leafValues>\n" +
        "            5.9724181890487671e-01 -3.7039202451705933e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 39 -4.4152522459626198e-03</internalNodes>\n" +
        "          <leafValues>\n" +
        "            3.8278016448020935e-01 -6.2153828144073486e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 55 -1.6954803140833974e-03</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -1.4238499402999878e+00 2.0991468429565430e-01</leafValues></_></weakClassifiers></_>\n" +
        "    <!-- stage 1 -->\n" +
        "    <_>\n" +
        "      <maxWeakCount>4</maxWeakCount>\n" +
        "      <stageThreshold>-1.0289913415908813e+00</stageThreshold>\n" +
        "      <weakClassifiers>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 88 1.4204870909452438e-02</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -1.1625542640686035e+00 4.7655090689659119e-02</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 84 -5.4490898037329316e-04</internalNodes>\n" +
        "          <leafValues>\n" +
        "            3.2263156771659851e-01 -8.2619982957839966e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 55 1.1270875111222267e-03</internalNodes>\n" +
        "          <leafValues>\n" +
        "            2.5317645072937012e-01 -1.1816893815994263e+00</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 59 -3.2334640622138977e-02</internalNodes>\n" +
        "          <leafValues>\n" +
        "            7.0658636093139648e-01 -2.9939720034599304e-01</leafValues></_></weakClassifiers></_>\n" +
        "    <!-- stage 2 -->\n" +
        "    <_>\n" +
        "      <maxWeakCount>7</maxWeakCount>\n" +
        "      <stageThreshold>-1.0772564411163330e+00</stageThreshold>\n" +
        "      <weakClassifiers>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 0 -1.8119631335139275e-02</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -1.0030093835666776e-03 -1.0967273712158203e+00</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 61 -3.0777174979448318e-03</internalNodes>\n" +
        "          <leafValues>\n" +
        "            3.0790561437606812e-01 -6.0305142402648926e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 68 -1.7322599887847900e-02</internalNodes>\n" +
        "          <leafValues>\n" +
        "            4.3558311462402344e-01 -4.1239309310913086e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 82 -6.6454345360398293e-03</internalNodes>\n" +
        "          <leafValues>\n" +
        "            4.9714326858520508e-01 -4.1331145167350769e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 50 4.4393343850970268e-03</internalNodes>\n" +
        "          <leafValues>\n" +
        "            2.1526671946048737e-01 -1.1250687837600708e+00</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 31 -2.9122240841388702e-02</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -1.5010676383972168e+00 1.8976823985576630e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 35 1.4531092718243599e-02</internalNodes>\n" +
        "          <leafValues>\n" +
        "            1.9757999479770660e-01 -9.6298718452453613e-01</leafValues></_></weakClassifiers></_>\n" +
        "    <!-- stage 3 -->\n" +
        "    <_>\n" +
        "      <maxWeakCount>5</maxWeakCount>\n" +
        "      <stageThreshold>-1.6294510364532471e+00</stageThreshold>\n" +
        "      <weakClassifiers>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 1 -1.3160882517695427e-02</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -1.7188577353954315e-01 -1.1542955636978149e+00</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 54 -2.6582862119539641e-05</internalNodes>\n" +
        "          <leafValues>\n" +
        "            3.5457339882850647e-01 -5.4071933031082153e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 77 -1.5249999705702066e-03</internalNodes>\n" +
        "          <leafValues>\n" +
        "            3.5155311226844788e-01 -4.5471924543380737e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 52 1.1539673805236816e-01</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -2.3340477049350739e-01 8.5840374231338501e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 14 -2.9310153797268867e-02</internalNodes>\n" +
        "          <leafValues>\n" +
        "            6.5368688106536865e-01 -2.2872193157672882e-01</leafValues></_></weakClassifiers></_>\n" +
        "    <!-- stage 4 -->\n" +
        "    <_>\n" +
        "      <maxWeakCount>7</maxWeakCount>\n" +
        "      <stageThreshold>-1.1659923791885376e+00</stageThreshold>\n" +
        "      <weakClassifiers>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 48 4.5559201389551163e-02</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -9.1461479663848877e-01 1.6599898040294647e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 27 3.3481206628493965e-05</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -6.7979317903518677e-01 2.6013535261154175e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 12 3.1948284595273435e-04</internalNodes>\n" +
        "          <leafValues>\n" +
        "            1.5567268431186676e-01 -1.0066008567810059e+00</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 3 -6.1678647994995117e-02</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -1.1945457458496094e+00 1.4635215699672699e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 25 -7.9892677604220808e-05</internalNodes>\n" +
        "          <leafValues>\n" +
        "            2.4485985934734344e-01 -5.2693545818328857e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 74 2.4186630616895854e-04</internalNodes>\n" +
        "          <leafValues>\n" +
        "            1.0954681783914566e-01 -1.1930402517318726e+00</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 72 -1.0003299685195088e-03</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -1.1679444313049316e+00 1.5383461117744446e-01</leafValues></_></weakClassifiers></_>\n" +
        "    <!-- stage 5 -->\n" +
        "    <_>\n" +
        "      <maxWeakCount>8</maxWeakCount>\n" +
        "      <stageThreshold>-1.1646214723587036e+00</stageThreshold>\n" +
        "      <weakClassifiers>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 89 1.3397458940744400e-02</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -1.1320545673370361e+00 -2.9781931638717651e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 67 2.2136628103908151e-05</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -4.6572363376617432e-01 2.7928805351257324e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 79 -1.1681297793984413e-02</internalNodes>\n" +
        "          <leafValues>\n" +
        "            2.0362843573093414e-01 -6.1606264114379883e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 71 3.8384960498660803e-04</internalNodes>\n" +
        "          <leafValues>\n" +
        "            1.6278976202011108e-01 -9.2478996515274048e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 58 -1.7043899744749069e-02</internalNodes>\n" +
        "          <leafValues>\n" +
        "            4.6688920259475708e-01 -2.4518862366676331e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 62 -2.4098912253975868e-03</internalNodes>\n" +
        "          <leafValues>\n" +
        "            4.5083370804786682e-01 -2.3396606743335724e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 5 -4.3228715658187866e-03</internalNodes>\n" +
        "          <leafValues>\n" +
        "            4.5231145620346069e-01 -2.2344957292079926e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 32 8.2719564670696855e-04</internalNodes>\n" +
        "          <leafValues>\n" +
        "            1.3194446265697479e-01 -1.0033330917358398e+00</leafValues></_></weakClassifiers></_>\n" +
        "    <!-- stage 6 -->\n" +
        "    <_>\n" +
        "      <maxWeakCount>9</maxWeakCount>\n" +
        "      <stageThreshold>-1.4877460002899170e+00</stageThreshold>\n" +
        "      <weakClassifiers>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 91 -1.9641707185655832e-03</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -2.4406251311302185e-01 -1.0615668296813965e+00</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 93 -3.0191082259989344e-05</internalNodes>\n" +
        "          <leafValues>\n" +
        "            2.0635612308979034e-01 -5.4905313253402710e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 47 8.5051301866769791e-03</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -1.9989879429340363e-01 5.7072705030441284e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 11 4.1124632844002917e-05</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -5.1081722974777222e-01 2.2540521621704102e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 56 -1.8655048916116357e-03</internalNodes>\n" +
        "          <leafValues>\n" +
        "            2.8274646401405334e-01 -3.9833661913871765e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 34 -6.2950415303930640e-04</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -8.8953292369842529e-01 1.5684103965759277e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 9 -3.9287854451686144e-04</internalNodes>\n" +
        "          <leafValues>\n" +
        "            2.4036590754985809e-01 -4.1637662053108215e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 64 5.6216493248939514e-04</internalNodes>\n" +
        "          <leafValues>\n" +
        "            1.1150608956813812e-01 -1.2322462797164917e+00</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 46 -8.6657479405403137e-03</internalNodes>\n" +
        "          <leafValues>\n" +
        "            6.3536804914474487e-01 -1.7377072572708130e-01</leafValues></_></weakClassifiers></_>\n" +
        "    <!-- stage 7 -->\n" +
        "    <_>\n" +
        "      <maxWeakCount>9</maxWeakCount>\n" +
        "      <stageThreshold>-1.5579777956008911e+00</stageThreshold>\n" +
        "      <weakClassifiers>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 45 -8.0893654376268387e-03</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -2.2527053952217102e-01 -1.0210397243499756e+00</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 95 2.3548062017653137e-05</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -4.8917773365974426e-01 2.4092838168144226e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 4 -1.3109946157783270e-03</internalNodes>\n" +
        "          <leafValues>\n" +
        "            4.8579943180084229e-01 -2.1511664986610413e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 66 -2.3712685797363520e-03</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -1.1776671409606934e+00 1.1522799730300903e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 76 -6.2280369456857443e-04</internalNodes>\n" +
        "          <leafValues>\n" +
        "            2.5567880272865295e-01 -4.3498027324676514e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 75 -5.8774920180439949e-03</internalNodes>\n" +
        "          <leafValues>\n" +
        "            3.0094224214553833e-01 -3.7341681122779846e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 80 -3.1343006412498653e-05</internalNodes>\n" +
        "          <leafValues>\n" +
        "            1.7414937913417816e-01 -5.5751198530197144e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 22 7.2678485594224185e-05</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -6.0792249441146851e-01 1.6990225017070770e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 7 -1.4548699837177992e-03</internalNodes>\n" +
        "          <leafValues>\n" +
        "            4.1592943668365479e-01 -2.2199314832687378e-01</leafValues></_></weakClassifiers></_>\n" +
        "    <!-- stage 8 -->\n" +
        "    <_>\n" +
        "      <maxWeakCount>9</maxWeakCount>\n" +
        "      <stageThreshold>-1.1382224559783936e+00</stageThreshold>\n" +
        "      <weakClassifiers>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 44 -1.4477133750915527e-02</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -8.9964605867862701e-02 -9.3370914459228516e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 24 -1.0158911347389221e-02</internalNodes>\n" +
        "          <leafValues>\n" +
        "            4.9653846025466919e-01 -2.1252137422561646e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 37 2.3478979244828224e-02</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -1.3922558724880219e-01 8.0926924943923950e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 49 -1.5702038072049618e-03</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -7.1963709592819214e-01 1.4066156744956970e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 15 1.2229940621182323e-03</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -1.9874992966651917e-01 4.5229247212409973e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 78 -8.0640183296054602e-04</internalNodes>\n" +
        "          <leafValues>\n" +
        "            1.9285534322261810e-01 -5.5289810895919800e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 90 -8.6271539330482483e-03</internalNodes>\n" +
        "          <leafValues>\n" +
        "            5.5342441797256470e-01 -1.9222262501716614e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 40 -2.3684445768594742e-03</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -1.0113010406494141e+00 1.3879960775375366e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 28 -2.1856710372958332e-04</internalNodes>\n" +
        "          <leafValues>\n" +
        "            1.8054132163524628e-01 -5.1267719268798828e-01</leafValues></_></weakClassifiers></_>\n" +
        "    <!-- stage 9 -->\n" +
        "    <_>\n" +
        "      <maxWeakCount>10</maxWeakCount>\n" +
        "      <stageThreshold>-1.4239865541458130e+00</stageThreshold>\n" +
        "      <weakClassifiers>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 42 -1.3676660135388374e-02</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -1.2749208509922028e-01 -9.2705321311950684e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 94 -3.3436040394008160e-04</internalNodes>\n" +
        "          <leafValues>\n" +
        "            2.1501339972019196e-01 -5.4316997528076172e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 85 -1.8504908075556159e-04</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -8.9667189121246338e-01 1.2655819952487946e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 65 9.6342805773019791e-03</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -6.6984027624130249e-01 1.9084380567073822e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 13 -1.3108306564390659e-02</internalNodes>\n" +
        "          <leafValues>\n" +
        "            2.9490411281585693e-01 -3.4454533457756042e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 51 1.6902526840567589e-04</internalNodes>\n" +
        "          <leafValues>\n" +
        "            1.0578549653291702e-01 -8.7475264072418213e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 17 -2.6191817596554756e-04</internalNodes>\n" +
        "          <leafValues>\n" +
        "            1.9825525581836700e-01 -4.4939872622489929e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 2 1.7083329148590565e-03</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -1.7460544407367706e-01 4.9635761976242065e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 38 -1.3965805992484093e-02</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -1.2854875326156616e+00 9.5417551696300507e-02</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 81 -1.1311732232570648e-03</internalNodes>\n" +
        "          <leafValues>\n" +
        "            4.7547253966331482e-01 -1.7478202283382416e-01</leafValues></_></weakClassifiers></_>\n" +
        "    <!-- stage 10 -->\n" +
        "    <_>\n" +
        "      <maxWeakCount>11</maxWeakCount>\n" +
        "      <stageThreshold>-1.1998289823532104e+00</stageThreshold>\n" +
        "      <weakClassifiers>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 70 -7.7826525084674358e-03</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -2.7844453230500221e-02 -9.0886193513870239e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 10 -1.1732937309716363e-05</internalNodes>\n" +
        "          <leafValues>\n" +
        "            1.8464516103267670e-01 -5.3604179620742798e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 87 1.2057196348905563e-02</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -2.5323554873466492e-01 3.3517429232597351e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 86 2.4322883109562099e-04</internalNodes>\n" +
        "          <leafValues>\n" +
        "            1.1213734000921249e-01 -9.4475185871124268e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 92 -4.1356007568538189e-04</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -9.9939841032028198e-01 1.3814470171928406e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 30 -3.6498741246759892e-04</internalNodes>\n" +
        "          <leafValues>\n" +
        "            2.3397447168827057e-01 -3.7668702006340027e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 29 -1.3212725520133972e-02</internalNodes>\n" +
        "          <leafValues>\n" +
        "            4.8894304037094116e-01 -1.7371386289596558e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 21 5.6530553847551346e-03</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -1.7998683452606201e-01 4.5636692643165588e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 26 -4.1661928407847881e-03</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -1.0608365535736084e+00 9.6781589090824127e-02</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 6 -1.1300850659608841e-02</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -7.5035965442657471e-01 1.2129069119691849e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 63 -1.6631709877401590e-03</internalNodes>\n" +
        "          <leafValues>\n" +
        "            1.7193385958671570e-01 -4.4756379723548889e-01</leafValues></_></weakClassifiers></_>\n" +
        "    <!-- stage 11 -->\n" +
        "    <_>\n" +
        "      <maxWeakCount>13</maxWeakCount>\n" +
        "      <stageThreshold>-1.2385231256484985e+00</stageThreshold>\n" +
        "      <weakClassifiers>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 43 3.8257967680692673e-02</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -8.8079106807708740e-01 2.1225665509700775e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 83 -5.2849445492029190e-03</internalNodes>\n" +
        "          <leafValues>\n" +
        "            2.2396624088287354e-01 -4.0795329213142395e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 57 -2.3534009233117104e-02</internalNodes>\n" +
        "          <leafValues>\n" +
        "            4.4826683402061462e-01 -1.8588128685951233e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 19 -1.5224553644657135e-02</internalNodes>\n" +
        "          <leafValues>\n" +
        "            4.8626872897148132e-01 -1.7040924727916718e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 23 1.7425350844860077e-02</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -1.3665086030960083e-01 6.6676121950149536e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 53 2.4588222731836140e-04</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -4.4197481870651245e-01 1.7763291299343109e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 18 -2.4813536583678797e-05</internalNodes>\n" +
        "          <leafValues>\n" +
        "            2.3752017319202423e-01 -3.6577120423316956e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 36 -3.4142220101784915e-05</internalNodes>\n" +
        "          <leafValues>\n" +
        "            1.8750886619091034e-01 -5.4024684429168701e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 69 2.2112105041742325e-02</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -2.2102288901805878e-01 4.2971023917198181e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 73 -2.2321433061733842e-04</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -7.2533887624740601e-01 1.2975874543190002e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 33 2.7304576360620558e-04</internalNodes>\n" +
        "          <leafValues>\n" +
        "            8.1278644502162933e-02 -1.2240941524505615e+00</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 8 -1.4630616642534733e-03</internalNodes>\n" +
        "          <leafValues>\n" +
        "            2.5654134154319763e-01 -2.7522435784339905e-01</leafValues></_>\n" +
        "        <_>\n" +
        "          <internalNodes>\n" +
        "            0 -1 60 1.1043618619441986e-01</internalNodes>\n" +
        "          <leafValues>\n" +
        "            -1.3031885027885437e-01 6.8024861812591553e-01</leafValues></_></weakClassifiers></_></stages>\n" +
        "  <features>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          0 5 4 16 -1.</_>\n" +
        "        <_>\n" +
        "          0 5 2 8 2.</_>\n" +
        "        <_>\n" +
        "          2 13 2 8 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          0 7 4 14 -1.</_>\n" +
        "        <_>\n" +
        "          0 7 2 7 2.</_>\n" +
        "        <_>\n" +
        "          2 14 2 7 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          0 8 4 2 -1.</_>\n" +
        "        <_>\n" +
        "          0 8 2 1 2.</_>\n" +
        "        <_>\n" +
        "          2 9 2 1 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          0 9 24 10 -1.</_>\n" +
        "        <_>\n" +
        "          0 9 12 5 2.</_>\n" +
        "        <_>\n" +
        "          12 14 12 5 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          0 10 4 2 -1.</_>\n" +
        "        <_>\n" +
        "          0 10 2 1 2.</_>\n" +
        "        <_>\n" +
        "          2 11 2 1 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          0 11 4 11 -1.</_>\n" +
        "        <_>\n" +
        "          1 11 2 11 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          0 12 1 12 -1.</_>\n" +
        "        <_>\n" +
        "          0 16 1 4 3.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          0 13 3 5 -1.</_>\n" +
        "        <_>\n" +
        "          1 13 1 5 3.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          0 15 6 2 -1.</_>\n" +
        "        <_>\n" +
        "          2 15 2 2 3.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          0 18 8 1 -1.</_>\n" +
        "        <_>\n" +
        "          2 18 4 1 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          0 20 2 2 -1.</_>\n" +
        "        <_>\n" +
        "          1 20 1 2 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          0 20 4 4 -1.</_>\n" +
        "        <_>\n" +
        "          0 20 2 2 2.</_>\n" +
        "        <_>\n" +
        "          2 22 2 2 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          0 22 4 1 -1.</_>\n" +
        "        <_>\n" +
        "          2 22 2 1 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          1 3 20 8 -1.</_>\n" +
        "        <_>\n" +
        "          6 3 10 8 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          1 5 12 11 -1.</_>\n" +
        "        <_>\n" +
        "          4 5 6 11 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          1 8 2 3 -1.</_>\n" +
        "        <_>\n" +
        "          2 8 1 3 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          1 8 22 10 -1.</_>\n" +
        "        <_>\n" +
        "          1 13 22 5 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          1 18 4 6 -1.</_>\n" +
        "        <_>\n" +
        "          2 18 2 6 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          1 22 4 1 -1.</_>\n" +
        "        <_>\n" +
        "          3 22 2 1 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          2 3 6 10 -1.</_>\n" +
        "        <_>\n" +
        "          2 3 3 5 2.</_>\n" +
        "        <_>\n" +
        "          5 8 3 5 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          2 4 20 16 -1.</_>\n" +
        "        <_>\n" +
        "          2 8 20 8 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          2 10 10 2 -1.</_>\n" +
        "        <_>\n" +
        "          2 10 5 1 2.</_>\n" +
        "        <_>\n" +
        "          7 11 5 1 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          2 17 2 1 -1.</_>\n" +
        "        <_>\n" +
        "          2 17 1 1 2.</_></rects>\n" +
        "      <tilted>1</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          3 7 15 3 -1.</_>\n" +
        "        <_>\n" +
        "          3 8 15 1 3.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          3 7 19 3 -1.</_>\n" +
        "        <_>\n" +
        "          3 8 19 1 3.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          3 16 1 6 -1.</_>\n" +
        "        <_>\n" +
        "          3 18 1 2 3.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          3 17 12 3 -1.</_>\n" +
        "        <_>\n" +
        "          6 17 6 3 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          3 20 1 4 -1.</_>\n" +
        "        <_>\n" +
        "          3 22 1 2 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          3 21 20 2 -1.</_>\n" +
        "        <_>\n" +
        "          8 21 10 2 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          4 2 15 3 -1.</_>\n" +
        "        <_>\n" +
        "          4 3 15 1 3.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          4 6 9 2 -1.</_>\n" +
        "        <_>\n" +
        "          7 6 3 2 3.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          4 18 14 6 -1.</_>\n" +
        "        <_>\n" +
        "          11 18 7 6 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          4 22 4 2 -1.</_>\n" +
        "        <_>\n" +
        "          6 22 2 2 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          4 23 4 1 -1.</_>\n" +
        "        <_>\n" +
        "          5 23 2 1 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          4 23 6 1 -1.</_>\n" +
        "        <_>\n" +
        "          6 23 2 1 3.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          5 15 16 5 -1.</_>\n" +
        "        <_>\n" +
        "          13 15 8 5 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          5 19 2 3 -1.</_>\n" +
        "        <_>\n" +
        "          5 19 1 3 2.</_></rects>\n" +
        "      <tilted>1</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          6 2 12 3 -1.</_>\n" +
        "        <_>\n" +
        "          6 3 12 1 3.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          6 4 9 4 -1.</_>\n" +
        "        <_>\n" +
        "          9 4 3 4 3.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          6 15 3 6 -1.</_>\n" +
        "        <_>\n" +
        "          4 17 3 2 3.</_></rects>\n" +
        "      <tilted>1</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          6 19 6 5 -1.</_>\n" +
        "        <_>\n" +
        "          8 19 2 5 3.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          7 0 9 15 -1.</_>\n" +
        "        <_>\n" +
        "          7 5 9 5 3.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          7 1 2 7 -1.</_>\n" +
        "        <_>\n" +
        "          7 1 1 7 2.</_></rects>\n" +
        "      <tilted>1</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          7 2 10 3 -1.</_>\n" +
        "        <_>\n" +
        "          7 3 10 1 3.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          7 2 11 3 -1.</_>\n" +
        "        <_>\n" +
        "          7 3 11 1 3.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          7 16 11 3 -1.</_>\n" +
        "        <_>\n" +
        "          7 17 11 1 3.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          8 1 9 3 -1.</_>\n" +
        "        <_>\n" +
        "          8 2 9 1 3.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          8 10 8 3 -1.</_>\n" +
        "        <_>\n" +
        "          10 10 4 3 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          8 10 9 3 -1.</_>\n" +
        "        <_>\n" +
        "          11 11 3 1 9.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          8 15 9 2 -1.</_>\n" +
        "        <_>\n" +
        "          11 15 3 2 3.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          8 20 16 3 -1.</_>\n" +
        "        <_>\n" +
        "          12 20 8 3 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          8 21 3 1 -1.</_>\n" +
        "        <_>\n" +
        "          9 21 1 1 3.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          9 5 7 16 -1.</_>\n" +
        "        <_>\n" +
        "          9 9 7 8 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          9 14 2 2 -1.</_>\n" +
        "        <_>\n" +
        "          9 14 2 1 2.</_></rects>\n" +
        "      <tilted>1</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          9 21 1 2 -1.</_>\n" +
        "        <_>\n" +
        "          9 21 1 1 2.</_></rects>\n" +
        "      <tilted>1</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          9 22 6 2 -1.</_>\n" +
        "        <_>\n" +
        "          11 22 2 2 3.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          10 3 1 6 -1.</_>\n" +
        "        <_>\n" +
        "          8 5 1 2 3.</_></rects>\n" +
        "      <tilted>1</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          11 0 2 12 -1.</_>\n" +
        "        <_>\n" +
        "          11 3 2 6 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          11 0 6 11 -1.</_>\n" +
        "        <_>\n" +
        "          13 2 2 11 3.</_></rects>\n" +
        "      <tilted>1</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          11 0 3 9 -1.</_>\n" +
        "        <_>\n" +
        "          8 3 3 3 3.</_></rects>\n" +
        "      <tilted>1</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          11 4 4 20 -1.</_>\n" +
        "        <_>\n" +
        "          11 9 4 10 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          11 10 1 12 -1.</_>\n" +
        "        <_>\n" +
        "          11 16 1 6 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          11 10 10 2 -1.</_>\n" +
        "        <_>\n" +
        "          11 10 5 1 2.</_>\n" +
        "        <_>\n" +
        "          16 11 5 1 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          11 14 6 4 -1.</_>\n" +
        "        <_>\n" +
        "          10 15 6 2 2.</_></rects>\n" +
        "      <tilted>1</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          11 21 6 1 -1.</_>\n" +
        "        <_>\n" +
        "          13 21 2 1 3.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          12 9 10 2 -1.</_>\n" +
        "        <_>\n" +
        "          12 9 5 2 2.</_></rects>\n" +
        "      <tilted>1</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          12 20 6 4 -1.</_>\n" +
        "        <_>\n" +
        "          14 20 2 4 3.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          12 21 1 2 -1.</_>\n" +
        "        <_>\n" +
        "          12 22 1 1 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          14 0 9 3 -1.</_>\n" +
        "        <_>\n" +
        "          17 3 3 3 3.</_></rects>\n" +
        "      <tilted>1</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          14 0 8 12 -1.</_>\n" +
        "        <_>\n" +
        "          14 0 4 6 2.</_>\n" +
        "        <_>\n" +
        "          18 6 4 6 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          14 2 10 2 -1.</_>\n" +
        "        <_>\n" +
        "          14 2 5 1 2.</_>\n" +
        "        <_>\n" +
        "          19 3 5 1 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          14 21 3 3 -1.</_>\n" +
        "        <_>\n" +
        "          15 21 1 3 3.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          14 23 6 1 -1.</_>\n" +
        "        <_>\n" +
        "          16 23 2 1 3.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          15 16 3 1 -1.</_>\n" +
        "        <_>\n" +
        "          16 16 1 1 3.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          15 23 4 1 -1.</_>\n" +
        "        <_>\n" +
        "          16 23 2 1 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          16 2 6 3 -1.</_>\n" +
        "        <_>\n" +
        "          18 4 2 3 3.</_></rects>\n" +
        "      <tilted>1</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          16 17 8 1 -1.</_>\n" +
        "        <_>\n" +
        "          18 17 4 1 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          16 17 8 3 -1.</_>\n" +
        "        <_>\n" +
        "          18 17 4 3 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          16 19 8 4 -1.</_>\n" +
        "        <_>\n" +
        "          18 19 4 4 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          17 9 7 12 -1.</_>\n" +
        "        <_>\n" +
        "          17 15 7 6 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          17 21 2 1 -1.</_>\n" +
        "        <_>\n" +
        "          17 21 1 1 2.</_></rects>\n" +
        "      <tilted>1</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          18 5 3 2 -1.</_>\n" +
        "        <_>\n" +
        "          19 5 1 2 3.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          18 13 6 8 -1.</_>\n" +
        "        <_>\n" +
        "          20 13 2 8 3.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          18 14 6 9 -1.</_>\n" +
        "        <_>\n" +
        "          20 14 2 9 3.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          18 16 5 8 -1.</_>\n" +
        "        <_>\n" +
        "          18 18 5 4 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          19 22 2 2 -1.</_>\n" +
        "        <_>\n" +
        "          20 22 1 2 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          19 23 4 1 -1.</_>\n" +
        "        <_>\n" +
        "          20 23 2 1 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          20 6 4 12 -1.</_>\n" +
        "        <_>\n" +
        "          20 6 2 6 2.</_>\n" +
        "        <_>\n" +
        "          22 12 2 6 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          20 6 4 14 -1.</_>\n" +
        "        <_>\n" +
        "          20 6 2 7 2.</_>\n" +
        "        <_>\n" +
        "          22 13 2 7 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          20 7 4 14 -1.</_>\n" +
        "        <_>\n" +
        "          20 7 2 7 2.</_>\n" +
        "        <_>\n" +
        "          22 14 2 7 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          20 9 4 7 -1.</_>\n" +
        "        <_>\n" +
        "          22 9 2 7 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          20 16 4 3 -1.</_>\n" +
        "        <_>\n" +
        "          21 16 2 3 2.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          20 23 3 1 -1.</_>\n" +
        "        <_>\n" +
        "          21 23 1 1 3.</_></rects>\n" +
        "      <tilted>0</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          22 18 1 3 -1.</_>\n" +
        "        <_>\n" +
        "          21 19 1 1 3.</_></rects>\n" +
        "      <tilted>1</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          22 19 1 4 -1.</_>\n" +
        "        <_>\n" +
        "          22 19 1 2 2.</_></rects>\n" +
        "      <tilted>1</tilted></_>\n" +
        "    <_>\n" +
        "      <rects>\n" +
        "        <_>\n" +
        "          22 20 2 1 -1.</_>\n" +
        "        <_>\n" +
        "          23 20 1 1 2.</_></rects>\n" +
        "      <tilted>0</tilted></_></features></cascade>\n" +
        "</opencv_storage>\n";
}
