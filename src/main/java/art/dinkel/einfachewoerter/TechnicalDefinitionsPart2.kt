package art.dinkel.einfachewoerter

/**
 * Read-only lookup table from a German word to its definition text, with 100 entries in five
 * groups of 20. The first group has no heading comment, while the later ones carry a "(20)" count
 * that should be kept in step when entries are added or removed. Keys are matched by exact String
 * equality, so lookups are case-sensitive ("baum" finds nothing where "Baum" does). Umlaut keys
 * such as "Blüte" or "Öl" only match the same Unicode code points, so a decomposed "u" plus
 * combining diaeresis misses the entry. mapOf keeps insertion order when iterating, so anything
 * that lists the entries sees them in the order written here. If the same key appears twice, no
 * error is raised and the later pair silently replaces the earlier value, so a new entry must not
 * reuse an existing word. Each value is a single sentence ending in a period, and callers that
 * show it verbatim rely on that shape.
 */
val technicalDefinitionsPart2: Map<String, String> = mapOf(
    "Baum" to "Mehrjähriges, verholzendes Gewächs mit einem dominanten Stamm, einer dauerhaften Krone und sekundärem Dickenwachstum.",
    "Strauch" to "Mehrjähriges Gehölz, dessen mehrere verholzte Hauptachsen nahe der Bodenoberfläche entspringen.",
    "Blüte" to "Fortpflanzungsorgan von Bedecktsamern, das aus umgebildeten Blättern aufgebaut ist und je nach Art Kelch-, Kron-, Staub- und/oder Fruchtblätter trägt.",
    "Gras" to "Schmalblättrige, knotig gegliederte Blütenpflanze mit hohlem oder markigem Halm und meist ährigen Teilblütenständen.",
    "Blatt" to "Flächiges Pflanzenorgan zur photosynthetischen Assimilation, Transpiration und regulierten Gasaufnahme.",
    "Wurzel" to "Meist unterirdisches Pflanzenorgan zur Verankerung sowie zur Aufnahme von Wasser und Mineralsalzen.",
    "Ast" to "Verholzter Seitenspross, der vom Stamm oder einer stärkeren Sprossachse abzweigt.",
    "Rinde" to "Gesamtheit der außerhalb des Kambiums liegenden Gewebeschichten eines verholzenden Sprosses mit Schutz- und Leitfunktion.",
    "Moos" to "Kleine, nicht verholzende Landpflanze ohne echte Leitbündel, die sich über Sporen vermehrt und Rhizoide bildet.",
    "Pilz" to "Heterotropher Organismus mit chitinhaltigen Zellwänden, der Nährstoffe durch äußere Verdauung aufnimmt.",
    "Wolke" to "In der Atmosphäre schwebende Ansammlung mikroskopischer Wassertröpfchen oder Eiskristalle infolge von Kondensation.",
    "Nebel" to "Bodennahes Aerosol aus feinsten Wassertröpfchen, das die horizontale Sichtweite deutlich vermindert.",
    "Regen" to "Aus Wolken fallender Niederschlag in Form flüssiger Tropfen, die groß genug für den Fall durch die Atmosphäre sind.",
    "Schnee" to "Fester Niederschlag aus verzweigten Eiskristallen, die sich in kalten Wolken zu Flocken verbinden.",
    "Eis" to "Kristalline feste Phase des Wassers, die unter gewöhnlichem Luftdruck bei niedrigen Temperaturen entsteht.",
    "Wind" to "Horizontale Luftströmung, die überwiegend durch Unterschiede des atmosphärischen Drucks angetrieben wird.",
    "Regenbogen" to "Optische Erscheinung aus farbigen Kreisbögen, die durch Brechung, innere Reflexion und Zerlegung einfallender Strahlung in Flüssigkeitstropfen entsteht.",
    "Stern" to "Selbstleuchtender Himmelskörper, dessen Energieproduktion im Inneren überwiegend auf Kernfusion beruht.",
    "Mond" to "Natürliches Objekt, das einen Planeten oder Zwergplaneten gravitativ umkreist und überwiegend Licht eines Zentralgestirns reflektiert.",
    "Sonne" to "Zentraler Stern eines Planetensystems, dessen Strahlungsenergie durch Verschmelzung leichter Atomkerne erzeugt wird.",

    // Tiere (20)
    "Hund" to "Domestizierter Beutegreifer aus der Familie der Caniden mit ausgeprägtem Geruchssinn und sozialem Rudelverhalten.",
    "Katze" to "Kleiner domestizierter Beutegreifer mit einziehbaren Krallen, ausgeprägtem Dämmerungssehen und beweglichem Schwanz.",
    "Kaninchen" to "Pflanzenfressendes Säugetier mit ständig nachwachsenden Schneidezähnen, langen Ohren und unterirdischer Baunutzung.",
    "Pferd" to "Großes, einzehiges Huftier mit huftragender dritter Zehe, langen Laufbeinen und spezialisiertem Pflanzenfressergebiss.",
    "Kuh" to "Weibliches Hausrind, das als wiederkäuendes Paarhuftier pflanzliche Nahrung in einem mehrteiligen Magen verwertet.",
    "Schaf" to "Wiederkäuendes Herdentier mit dichtem Wollvlies und gespaltenen Hufen, das überwiegend Grasnahrung verwertet.",
    "Ziege" to "Wiederkäuendes Paarhuftier mit klettertauglichen Hufen, oft kantigem Kopfprofil und großer Fähigkeit zur Laubverwertung.",
    "Huhn" to "Domestizierter, bodenbewohnender Vogel mit Schnabel, Federkleid und hoher Eierlegeleistung der Weibchen.",
    "Ente" to "Wasservogel mit breitem Lamellenschnabel, Schwimmhäuten und dicht gefettetem, wasserabweisendem Gefieder.",
    "Gans" to "Großer Wasservogel mit langem Hals, kräftigem Schnabel und ausgeprägter saisonaler Zugneigung.",
    "Vogel" to "Gleichwarmes Wirbeltier mit Federn, zahnlosem Schnabel und zur Eiablage spezialisierten Fortpflanzungsorganen.",
    "Fisch" to "Wasserbewohnendes Wirbeltier, das gewöhnlich über Kiemen atmet und sich mittels Flossen fortbewegt.",
    "Biene" to "Staatenbildendes Hautflüglerinsekt, das Blütenressourcen sammelt, bestäubt und Wachsstrukturen für Brut und Vorräte erzeugt.",
    "Schmetterling" to "Insekt mit vollständig umgewandelter Entwicklung, schuppenbedeckten Flügeln und einem aufrollbaren Saugrüssel.",
    "Ameise" to "Staatenbildendes Hautflüglerinsekt mit gegliedertem Körperstiel, arbeitsteiliger Kolonie und chemischer Kommunikation.",
    "Igel" to "Insektenfressendes Säugetier mit zu Stacheln umgebildeten Rückenhaarstrukturen und Fähigkeit zur schützenden Einrollung.",
    "Eichhörnchen" to "Kletterndes Nagetier mit buschigem Schwanz, kräftigen Nagezähnen und Vorratshaltung von Samen und Nüssen.",
    "Frosch" to "Schwanzloses Amphibium mit feuchter Haut, kräftigen Hinterbeinen und einer Entwicklung über eine wasserlebende Larvenphase.",
    "Schildkröte" to "Reptil mit knöchernem Rücken- und Bauchpanzer, zahnlosem Kiefer und vier meist kräftigen Gliedmaßen.",
    "Maus" to "Kleines Nagetier mit meißelförmigen, ständig nachwachsenden Schneidezähnen und meist langem, dünnem Schwanz.",

    // Lebensmittel & Essen (20)
    "Brot" to "Größerer, meist herzhafter Laib aus gebackenem Teig aus Getreide und Wasser, der in Scheiben geschnitten wird.",
    "Brötchen" to "Kleine einzelne Backware aus gelockertem Teig, die für eine Portion bestimmt ist und meist eine feste Kruste hat.",
    "Kuchen" to "Süßes Backwerk aus Teig oder einer flüssigeren Masse mit Zucker, das gewöhnlich als Stück geteilt wird.",
    "Keks" to "Kleines, trocken gebackenes süßes Gebäck, das einzeln gegessen wird und lange knusprig bleibt.",
    "Apfel" to "Kernobst mit festem Fruchtfleisch, papierartigen Samenfächern und einer bei Reife meist knackigen Schale.",
    "Birne" to "Kernobst mit zur Basis hin verbreitertem Fruchtkörper, Steinzellen im Fleisch und einem Kerngehäuse.",
    "Banane" to "Längliche, meist gelbschalige Beerenfrucht einer großwüchsigen Staude mit stärkehaltigem, weich reifendem Fruchtfleisch.",
    "Orange" to "Rundliche Zitrusfrucht mit ätherisch ölhaltiger Schale, segmentiertem Saftgewebe und charakteristischer Säure.",
    "Erdbeere" to "Sammelfrucht, bei der ein fleischig vergrößerter Blütenboden zahlreiche außen sitzende Nüsschen trägt.",
    "Traube" to "Verband vieler kleiner saftiger Beeren an einem gemeinsamen Stiel, der üblicherweise von einer Weinrebe stammt.",
    "Kartoffel" to "Stärkehaltiges, unterirdisches Speicherorgan einer Nachtschattenpflanze mit vegetativ austreibfähigen Augen.",
    "Karotte" to "Verdickte, meist orangefarbene Pfahlwurzel mit hohem Carotinoidgehalt, die als zweijähriges Speicherorgan dient.",
    "Tomate" to "Saftige Beerenfrucht einer Nachtschattenpflanze mit mehreren Samenfächern und gelartigem Plazentagewebe.",
    "Gurke" to "Längliche, wasserreiche Panzerbeere eines rankenden Kürbisgewächses mit zahlreichen weichen Samen.",
    "Zwiebel" to "Unterirdisches Speicher- und Überdauerungsorgan aus einem verkürzten Spross mit fleischigen Schuppenblättern.",
    "Reis" to "Geschältes Korn einer weltweit angebauten Sumpfgrasart, dessen Endosperm überwiegend aus Stärke besteht.",
    "Nudeln" to "Teigwaren aus Getreidemehl und Wasser, oft auch Ei, die frisch oder getrocknet verkauft und vor dem Essen meist gekocht werden.",
    "Käse" to "Durch Gerinnung, Abtrennung der Molke und Reifung gewonnenes Milcherzeugnis aus konzentriertem Eiweiß und Fett.",
    "Butter" to "Streichfähiges Milcherzeugnis, das durch mechanische Phasentrennung von Rahm einen hohen Milchfettanteil erhält.",
    "Honig" to "Zähflüssiger, zuckerreicher Vorratsstoff, den staatenbildende Insekten aus Nektar enzymatisch umwandeln und eindicken.",

    // Getränke, Speisen und Zutaten (20)
    "Wasser" to "Anorganische Verbindung aus zwei Wasserstoff- und einem Sauerstoffatom, die unter Normalbedingungen flüssig vorliegt.",
    "Kaffee" to "Anregendes Aufgussgetränk aus gerösteten Samen tropischer Rötegewächse mit natürlichem Koffeingehalt.",
    "Tee" to "Aufgussgetränk aus verarbeiteten Blättern eines immergrünen Strauchs, dessen Inhaltsstoffe durch heißes Wasser extrahiert werden.",
    "Saft" to "Flüssiges Erzeugnis aus Früchten oder Gemüse, das durch Pressen oder ähnliche Abtrennung gewonnen wird.",
    "Milch" to "Nährstoffreiche Emulsion aus der Drüse säugender Tiere, die insbesondere Fett, Eiweiß und einen charakteristischen Zweifachzucker enthält.",
    "Kakao" to "Süßes Getränk aus Kakaopulver, Milch oder Wasser und meist Zucker, das warm oder kalt getrunken werden kann.",
    "Limonade" to "Süßes, meist kohlensäurehaltiges Erfrischungsgetränk mit Fruchtaromen oder Fruchtsaftanteilen.",
    "Suppe" to "Flüssige Speise auf Basis eines gewürzten Auszugs oder einer Brühe mit darin gegarten festen Bestandteilen.",
    "Joghurt" to "Gesäuertes Milcherzeugnis, das durch bakterielle Umwandlung von Milchzucker zu Milchsäure eindickt.",
    "Sahne" to "Fettreiche, durch Abtrennung gewonnene Phase der Milch, die sich aufgrund ihres Fettgehalts aufschlagen lässt.",
    "Salz" to "Kristalliner, mineralischer Geschmacksstoff, dessen gebräuchliche Speiseform überwiegend aus Natriumchlorid besteht.",
    "Zucker" to "Süß schmeckender, kristalliner Kohlenhydratstoff, der häufig aus Rüben oder tropischem Rohrgras isoliert wird.",
    "Pfeffer" to "Scharf-aromatisches Gewürz aus getrockneten Beeren einer tropischen Kletterpflanze, deren Schärfe auf Piperin beruht.",
    "Mehl" to "Fein vermahlenes Pulver aus Getreidekörnern oder anderen stärkehaltigen Pflanzenteilen zur Teigbereitung.",
    "Öl" to "Bei Raumtemperatur flüssiges, wasserunlösliches Lipidgemisch aus Pflanzen, Samen oder anderen fetthaltigen Rohstoffen.",
    "Essig" to "Säurehaltiges Würzmittel, das durch mikrobielle Oxidation alkoholhaltiger Flüssigkeiten entsteht und Essigsäure enthält.",
    "Marmelade" to "Streichfähiger süßer Aufstrich aus gekochten Zitrusfrüchten und Zucker, der durch Gelieren fest wird.",
    "Senf" to "Scharfe Würzpaste aus zermahlenen Samen bestimmter Kreuzblütengewächse, Flüssigkeit und säuernden Bestandteilen.",
    "Ketchup" to "Dickflüssige, süß-säuerliche Würzsauce aus konzentrierten roten Nachtschattenfrüchten und Gewürzen.",
    "Soße" to "Flüssige bis sämige, gewürzte Zubereitung zur geschmacklichen und texturalen Ergänzung einer Speise.",

    // Haushalt und Putzen (20)
    "Besen" to "Reinigungsgerät mit gebündelten, an einem Stiel befestigten Borsten zum mechanischen Zusammenkehren loser Partikel.",
    "Kehrblech" to "Flaches, meist mit Kante versehenes Auffanggerät, das zusammengekehrtes Material vom Boden aufnimmt.",
    "Staubsauger" to "Elektrisches Reinigungsgerät, das durch Unterdruck Luft und lose Verunreinigungen in einen Filter- oder Sammelraum zieht.",
    "Mopp" to "Bodenreinigungsgerät mit saugfähigen Textilfasern an einem Stiel zur feuchten Aufnahme von Schmutz.",
    "Eimer" to "Zylindrischer oder konischer Behälter mit Tragebügel zum Transportieren und Bereithalten von Flüssigkeiten oder Reinigungsmitteln.",
    "Putzlappen" to "Saugfähiges Textilstück zur manuellen Aufnahme, Verteilung oder Entfernung von Flüssigkeit und Verunreinigungen auf Oberflächen.",
    "Waschmaschine" to "Haushaltsgerät, das Textilien in einer rotierenden Trommel mit Wasser, Reinigungsmittel und mechanischer Bewegung säubert.",
    "Trockner" to "Haushaltsgerät, das Restfeuchte aus Textilien mittels erwärmter oder entfeuchteter Luft und Trommelbewegung entfernt.",
    "Spülmaschine" to "Haushaltsgerät zur automatisierten Reinigung von Geschirr durch umgewälztes heißes Wasser und Reinigungsmittel.",
    "Wäschekorb" to "Offener, luftdurchlässiger Behälter zum Sammeln, Transportieren und vorsortierten Aufbewahren getragener Textilien.",
    "Wäscheklammer" to "Federbelastetes Kleinteil, das Stoff an einer Leine oder Halterung durch Klemmkraft fixiert.",
    "Waschmittel" to "Chemische Zubereitung aus Tensiden und Zusatzstoffen, die Fett, Partikel und Flecken beim Textilwaschen löst.",
    "Mülltonne" to "Großvolumiger, verschließbarer Sammelbehälter zur kommunalen Bereitstellung und maschinellen Entleerung von Abfällen.",
    "Mülleimer" to "Kleiner, meist im Innenraum verwendeter Behälter zur kurzfristigen Aufnahme von wegzuwerfenden Materialien.",
    "Recycling" to "Verfahren zur Rückgewinnung und erneuten Nutzung von Rohstoffen aus gebrauchten Erzeugnissen oder Reststoffen.",
    "Staub" to "Fein verteilte Ansammlung fester Partikel aus Fasern, Hautschuppen, Mineralien und anderen Ablagerungen in der Luft oder auf Flächen.",
    "Fleck" to "Räumlich begrenzte, unerwünschte Farb- oder Materialveränderung einer Oberfläche durch anhaftende oder eingedrungene Stoffe.",
    "Schmutz" to "Unerwünschte Ablagerung aus Partikeln, Fetten oder anderen Fremdstoffen, die eine Oberfläche verunreinigt.",
    "Spülbürste" to "Handgeführtes Reinigungswerkzeug mit Griff und steifen Borsten zum mechanischen Säubern von Geschirr und Gefäßen.",
    "Schuhcreme" to "Pflegemittel aus Wachsen und Fetten, das Lederoberflächen schützt und glänzen lässt; manche Sorten enthalten zusätzlich Farbstoffe."
)
