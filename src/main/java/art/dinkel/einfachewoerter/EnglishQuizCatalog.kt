/*
 * Holds a fixed list of 24 English quiz rounds, built once when the object is first used and read
 * through rounds. Each round pairs a description with three options and the index of the right
 * one. Sixteen of the rounds also carry TermExplanation entries made through term. The right index
 * runs 0, 1, 2 in a repeating cycle from the first round to the last, so a new round must continue
 * that cycle to keep the counts even. Nothing here shuffles or checks the data.
 */
package art.dinkel.einfachewoerter

/**
 * The English offline pool, in the form of the German rounds: three different options, the index
 * of the right one, a plain description that does not name its answer, and the meaning of its hard
 * words. The correct positions are balanced, eight each.
 */
object EnglishQuizCatalog {
    /**
     * Shortens the many TermExplanation calls below. In every round here, the term string appears
     * word for word in that round's description, such as "canopy" in the umbrella round. Its
     * meaning also avoids naming the answer. A new entry should keep both rules, so that the
     * explanation matches the text it glosses.
     */
    private fun term(term: String, plainMeaning: String) = TermExplanation(term, plainMeaning)

    /**
     * Rounds without hard words pass only three arguments, so QuizRound's term list has a default.
     * Each option list holds exactly three distinct words, and correctIndex points into it: in the
     * kettle round, index 1 selects "Kettle". The same word can be right in one round and wrong in
     * another. Sponge, for example, is a wrong option in the toothbrush and soap rounds but the
     * answer of the sponge round, so an option text alone does not identify a round.
     */
    val rounds: List<QuizRound> = listOf(
        QuizRound(
            "A collapsible canopy on a central shaft, held above the head for protection from rain.",
            listOf("Umbrella", "Raincoat", "Tent"), 0,
            listOf(term("canopy", "a fabric roof stretched over a frame")),
        ),
        QuizRound(
            "An electric container that heats water quickly until it boils, used for making tea.",
            listOf("Toaster", "Kettle", "Oven"), 1,
        ),
        QuizRound(
            "A large insulated cabinet that slows food spoilage by lowering temperature inside.",
            listOf("Cupboard", "Dishwasher", "Fridge"), 2,
            listOf(term("insulated", "with walls that let heat pass only slowly")),
        ),
        QuizRound(
            "A small column of wax with a wick that gives light and warmth while it burns.",
            listOf("Candle", "Lamp", "Match"), 0,
            listOf(term("wick", "the string in the middle that carries the flame")),
        ),
        QuizRound(
            "A small handheld tool with rows of bristles, used for cleaning the surface of teeth.",
            listOf("Comb", "Toothbrush", "Sponge"), 1,
            listOf(term("bristles", "short, stiff hairs or threads")),
        ),
        QuizRound(
            "A framed opening in a wall, filled with glass so that light and air can enter a room.",
            listOf("Door", "Mirror", "Window"), 2,
        ),
        QuizRound(
            "A baked food made from flour, water and yeast, usually cut into slices.",
            listOf("Bread", "Cake", "Rice"), 0,
            listOf(term("yeast", "a tiny fungus that makes dough rise")),
        ),
        QuizRound(
            "A soft cloth bag filled with feathers or fibres, used for holding the head during sleep.",
            listOf("Blanket", "Pillow", "Mattress"), 1,
        ),
        QuizRound(
            "A vehicle with two wheels in a line, moving forward when the rider pushes the pedals.",
            listOf("Scooter", "Skateboard", "Bicycle"), 2,
            listOf(term("pedals", "the parts pushed round by the feet")),
        ),
        QuizRound(
            "An arc of coloured bands in the sky, formed when sunlight passes through drops of rain.",
            listOf("Rainbow", "Lightning", "Sunset"), 0,
            listOf(term("arc", "a curved line, like part of a circle")),
        ),
        QuizRound(
            "A small flying insect that collects nectar from flowers and makes honey in a hive.",
            listOf("Wasp", "Bee", "Butterfly"), 1,
            listOf(term("nectar", "a sweet liquid inside flowers")),
        ),
        QuizRound(
            "A tall plant with a woody trunk, branches and leaves that lives for many years.",
            listOf("Bush", "Grass", "Tree"), 2,
            listOf(term("trunk", "the thick main stem")),
        ),
        QuizRound(
            "A round fruit with a thin red or green skin and crisp, sweet flesh around small seeds.",
            listOf("Apple", "Orange", "Potato"), 0,
        ),
        QuizRound(
            "A small domesticated mammal with soft fur, sharp claws and whiskers, often kept as a pet.",
            listOf("Dog", "Cat", "Rabbit"), 1,
            listOf(term("domesticated", "kept and bred by people")),
        ),
        QuizRound(
            "A device with hands or digits that shows the time of day.",
            listOf("Calendar", "Compass", "Clock"), 2,
            listOf(term("digits", "the single numbers from 0 to 9")),
        ),
        QuizRound(
            "A bar or liquid used for cleaning the body; it binds grease so that water can rinse it away.",
            listOf("Soap", "Towel", "Sponge"), 0,
            listOf(term("grease", "oily dirt")),
        ),
        QuizRound(
            "A hand tool with two sharp blades joined in the middle, used for cutting paper or cloth.",
            listOf("Knife", "Scissors", "Saw"), 1,
        ),
        QuizRound(
            "A flat sheet of glass with a metal coating behind it that reflects light and shows your own image.",
            listOf("Window", "Screen", "Mirror"), 2,
            listOf(term("reflects", "sends back")),
        ),
        QuizRound(
            "A container with a narrow neck and a cap, used for holding water or other drinks.",
            listOf("Bottle", "Cup", "Bowl"), 0,
        ),
        QuizRound(
            "A bird of prey that hunts at night, with large forward-facing eyes and silent wings.",
            listOf("Eagle", "Owl", "Parrot"), 1,
            listOf(term("bird of prey", "a bird that hunts other animals")),
        ),
        QuizRound(
            "A large musical instrument with black and white keys that make sound when small hammers strike strings.",
            listOf("Guitar", "Drum", "Piano"), 2,
        ),
        QuizRound(
            "A soft, porous block that soaks up water, used for cleaning dishes and surfaces.",
            listOf("Sponge", "Brush", "Towel"), 0,
            listOf(term("porous", "full of tiny holes")),
        ),
        QuizRound(
            "A covering for the foot made from leather or cloth, with a firm sole for walking.",
            listOf("Sock", "Shoe", "Glove"), 1,
            listOf(term("sole", "the bottom part that touches the ground")),
        ),
        QuizRound(
            "A set of printed pages bound together between covers, used for reading stories or facts.",
            listOf("Newspaper", "Letter", "Book"), 2,
        ),
    )
}
