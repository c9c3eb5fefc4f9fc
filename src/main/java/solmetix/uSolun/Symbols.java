package solmetix.uSolun;

/**
 * Names and star data shared by the views and forms.
 */
public interface Symbols
{
  /**
   * Indexed like MoonPosition.getPlanet: row 0 is the Earth's orbit, 1 to 8 are Mercury to Pluto.
   */
  String[] PLANET_NAMES={"Earth","Mercury","Venus","Mars","Jupiter","Saturn","Uranus","Neptune","Pluto"};

  /**
   * Bright stars as {right ascension, declination} in tenths of a degree.
   */
  int[][] STARS=
  {
    //Orion: 0 Betelgeuse, 1 Bellatrix, 2 Alnitak, 3 Alnilam, 4 Mintaka, 5 Saiph, 6 Rigel
    {888,74},{813,64},{852,-19},{841,-12},{830,-3},{869,-97},{786,-82},
    //Ursa Major: 7 Dubhe, 8 Merak, 9 Phecda, 10 Megrez, 11 Alioth, 12 Mizar, 13 Alkaid
    {1659,618},{1655,564},{1785,537},{1839,570},{1935,560},{2010,549},{2069,493},
    //Cassiopeia: 14 Caph, 15 Schedar, 16 Navi, 17 Ruchbah, 18 Segin
    {23,592},{101,565},{142,607},{215,602},{286,637},
    //Cygnus: 19 Deneb, 20 Sadr, 21 Albireo, 22 Gienah, 23 Fawaris
    {3104,453},{3056,403},{2927,280},{3116,340},{2962,451},
    //Leo: 24 Regulus, 25 Algieba, 26 Zosma, 27 Denebola, 28 Chertan
    {1521,120},{1550,198},{1685,205},{1773,146},{1686,154},
    //Scorpius: 29 Acrab, 30 Dschubba, 31 Antares, 32 Paikauhale, 33 Larawag, 34 Shaula
    {2414,-198},{2401,-226},{2474,-264},{2490,-282},{2525,-343},{2634,-371},
    //Crux: 35 Gacrux, 36 Acrux, 37 Mimosa, 38 Imai
    {1878,-571},{1867,-631},{1919,-597},{1838,-588},
    //Single stars: Sirius, Canopus, Arcturus, Vega, Capella, Procyon, Achernar, Altair,
    //Aldebaran, Spica, Pollux, Fomalhaut, Rigil Kentaurus, Hadar
    {1013,-167},{960,-527},{2139,192},{2792,388},{792,460},{1148,52},{244,-572},{2977,89},
    {690,165},{2013,-112},{1163,280},{3444,-296},{2199,-608},{2110,-604}
  };

  /**
   * Pairs of STARS indices, each pair one line of a constellation figure.
   */
  int[] CONSTELLATION_LINES=
  {
    0,1, 0,2, 1,4, 2,3, 3,4, 2,5, 4,6, 5,6,
    7,8, 8,9, 9,10, 10,7, 10,11, 11,12, 12,13,
    14,15, 15,16, 16,17, 17,18,
    19,20, 20,21, 22,20, 20,23,
    24,25, 25,26, 26,27, 27,28, 28,24,
    29,30, 30,31, 31,32, 32,33, 33,34,
    35,36, 37,38
  };

  /**
   * Entry i labels the figure placed at CONSTELLATION_LABELS[i], so both arrays keep one order and
   * length. drawBodies loops over this array's length and indexes the labels with it, so a shorter
   * label array throws. Labels use the tenths form of STARS: {840,-150} is 84.0 and -15.0 degrees.
   */
  String[] CONSTELLATION_NAMES={"Orion","Ursa Major","Cassiopeia","Cygnus","Leo","Scorpius","Crux"};

  /**
   * Label positions of CONSTELLATION_NAMES, in the form of STARS.
   */
  int[][] CONSTELLATION_LABELS={{840,-150},{1850,650},{150,670},{3050,500},{1650,250},{2500,-430},{1880,-680}};
}
