/*
 * Maps lowercase text phrases to ordered lists of sticker objects built from fixed long ids, and
 * answers lookups against that table. The constructor feeds many phrase groups through
 * initStickersToWordsMap, which wraps each id in a StickerMessage.Sticker tagged with its position
 * and hands the list to addToMap, so every phrase of a group shares one list. After all groups are
 * in, initMaps derives two read views from the phrase map: a flat phrase list that isMapped scans,
 * and a per-phrase index keyed by each sticker's internal pack id that getStickerTelegramId uses.
 * All public lookups lowercase their input before matching, and the shown code writes the maps
 * only during construction.
 */
package org.mimerel.stickermessage.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.mimerel.stickermessage.StickerMessage;

/**
 * Holds all state in three package-private collections that the constructor fills and the lookup
 * methods only read, so an instance is ready to answer as soon as construction returns.
 */
public class PhraseMapper {

    /**
     * Returned by getStickerTelegramId when the text is null, the phrase is unknown, or no sticker
     * of that phrase has the requested internal pack id; it is an int but widens to -1L in that
     * method's long return value.
     */
    public static final int INVALID_STICKER_ID = -1;
    /**
     * Phrase to sticker list, where each value is the very list built for one constructor group,
     * so all phrases of that group point at the same list object. Keys are stored exactly as
     * written, including any trailing space, and lookups lowercase their input but do not trim it.
     */
    Map<String, List<StickerMessage.Sticker>> mPhraseToStickersMap;
    /**
     * Per-phrase index from each sticker's getInternalPackId() to the sticker, built by initMaps
     * from the lists in mPhraseToStickersMap. Phrases that share a list each get their own map
     * holding the same entries.
     */
    Map<String, Map<Long, StickerMessage.Sticker>> mPhraseToStickersInternalIndexMap;
    /**
     * Copy of the key set of mPhraseToStickersMap, in that HashMap's iteration order rather than
     * constructor order; isMapped answers by scanning it.
     */
    List<String> mPhrases;

    /**
     * Registers every phrase group in order, then calls initMaps. The order matters because a
     * phrase that appears in two groups keeps only the stickers of the later group.
     */
    public PhraseMapper() {
        mPhraseToStickersMap = new HashMap<>();
        mPhraseToStickersInternalIndexMap = new HashMap<>();
        mPhrases = new ArrayList<>();
        // Each of these phrases maps to the same list of stickers, numbered from position 0 upward
        // in the order the ids are listed.
        initStickersToWordsMap(
                Arrays.asList(new String[]{"hello", "hi", "hey", "bonjour", "shalom", "salam", "yo"})
                , Arrays.asList(new Long[]{336020850916458730L, 303306514519556403L, 212474115192260567L, 202801724287617520L, 463243378566365718L, 463243378566365733L, 463243378566365735L, 463243378566365737L, 463243378566365739L, 463243378566365741L, 463243378566365748L, 463243378566365750L, 463243378566365752L, 463243378566365754L, 463243378566365756L, 463243378566365761L, 463243378566365764L, 463243378566365766L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"no"})
                , Arrays.asList(new Long[]{336020850916458734L, 408258193630691380L, 202801724287617565L, 202801724287617195L, 463243378566365769L, 463243378566365771L, 463243378566365773L, 463243378566365775L, 463243378566365777L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"thanks", "thank you", "merci", "ty", "tq"})
                , Arrays.asList(new Long[]{336020850916458742L, 336020850916458768L, 336020850916458661L, 303306514519556397L, 303306514519556393L, 408258193630691399L, 202801724287617597L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"yea", "yeah", "yay", "yey", "yes", "yep", "ci", "thumbs up"})
                , Arrays.asList(new Long[]{6871256183865417L, 6871256183865437L, 303306514519556417L, 336020850916458750L, 212474115192260575L, 408258193630691378L, 202801724287617193L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"good night", "night night", "night"})
                , Arrays.asList(new Long[]{6871256183865409L, 6871256183865443L, 336020850916458653L, 303306514519556433L, 212474115192260627L, 202801724287617545L, 202801724287617248L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"miss you"})
                , Arrays.asList(new Long[]{6871256183865415L, 463243378566365779L, 463243378566365781L, 463243378566365785L, 463243378566365790L, 463243378566365792L})
        );
        // 'cool' is registered here and again with 'swag' further down; since addToMap replaces
        // the entry, lookups for 'cool' return the later group's list, while 'ok' keeps this one.
        initStickersToWordsMap(
                Arrays.asList(new String[]{"ok", "cool"})
                , Arrays.asList(new Long[]{336020850916458732L, 436061904939516146L, 336020850916458756L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"lol", "ha", "jaja", "lmao", "funny"})
                , Arrays.asList(new Long[]{336020850916458740L, 463243378566365794L, 463243378566365796L, 463243378566365798L, 463243378566365800L, 463243378566365802L, 463243378566365804L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"problem", "issue", "uh oh", "error"})
                , Arrays.asList(new Long[]{336020850916458744L, 436061904939516144L, 303306514519556411L})
        );
        // A one-id group: both phrases map to a list holding a single sticker at position 0, so
        // getStickerTelegramId for 'NP' (lowercased to 'np') succeeds only for the internal pack
        // id that this one sticker reports.
        initStickersToWordsMap(
                Arrays.asList(new String[]{"no problem", "np"})
                , Arrays.asList(new Long[]{336020850916458748L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"bye", "goodbye", "see you", "c u", "bon voyage"})
                , Arrays.asList(new Long[]{336020850916458766L, 336020850916458643L, 202801724287617199L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"oh no", "oh", "oops"}),
                Arrays.asList(new Long[]{336020850916458625L, 463243378566365867L, 463243378566365869L, 463243378566365871L, 463243378566365873L, 463243378566365875L, 463243378566365877L})
        );
        // 'plz ' is stored with its trailing space, so only input that lowercases to exactly 'plz
        // ' matches it; plain 'plz' is not a key. The same holds for the other keys in this
        // constructor that end in a space.
        initStickersToWordsMap(
                Arrays.asList(new String[]{"please", "pls", "plz "}),
                Arrays.asList(new Long[]{336020850916458665L, 408258193630691358L, 202801724287617585L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"i love you", "i luv u"}),
                Arrays.asList(new Long[]{436061904939516141L, 303306514519556401L, 303306514519556395L, 336020850916458788L, 336020850916458780L, 212474115192260581L, 212474115192260577L, 408258193630691335L})
        );
        // Keys may hold punctuation; matching is whole-string equality after lowercasing, so
        // 'What?' finds 'what?' and 'WHAT' finds 'what', but 'what ?' finds nothing.
        initStickersToWordsMap(
                Arrays.asList(new String[]{"ha?", "what?", "what"}),
                Arrays.asList(new Long[]{336020850916458655L, 336020850916458736L, 202801724287617242L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"whats up? "}),
                Arrays.asList(new Long[]{6871256183865439L, 202801724287617512L})
        );
        // 'ha ha' is a separate key from 'ha' in the laughing group above; because lookups compare
        // whole strings, the input 'ha ha' selects this group and never that one.
        initStickersToWordsMap(
                Arrays.asList(new String[]{"just kidding", "just kiddin", "jk", "ha ha"}),
                Arrays.asList(new Long[]{6871256183865419L, 463243378566365856L, 463243378566365858L, 463243378566365860L, 463243378566365862L, 463243378566365864L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"good morning", "mornin"}),
                Arrays.asList(new Long[]{212474115192260583L, 202801724287617557L, 202801724287617524L, 202801724287617208L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"omg", "oh my god"}),
                Arrays.asList(new Long[]{202801724287617532L, 202801724287617240L, 463243378566365806L, 463243378566365808L, 463243378566365810L, 463243378566365812L, 463243378566365814L, 463243378566365816L, 463243378566365820L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"awesome", "great", "wonderful", "amazing", "nice", "sweet"}),
                Arrays.asList(new Long[]{463243378566366075L, 463243378566366077L, 463243378566366079L, 463243378566366081L, 463243378566366083L, 463243378566366085L, 463243378566366087L, 463243378566366089L, 463243378566366091L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"shit", "crap", "fml"}),
                Arrays.asList(new Long[]{463243378566365840L, 463243378566365842L, 463243378566365844L, 463243378566365846L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"dont worry"}),
                Arrays.asList(new Long[]{463243378566366581L, 463243378566366583L, 463243378566366585L, 463243378566366587L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"nice day", "good day"}),
                Arrays.asList(new Long[]{463243378566366561L, 463243378566366563L, 463243378566366565L, 463243378566366567L, 463243378566366569L, 463243378566366571L, 463243378566366574L, 463243378566366578L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"loser"}),
                Arrays.asList(new Long[]{463243378566365848L, 463243378566365850L, 463243378566365852L, 463243378566365854L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"success", "victory", "win", "#1"}),
                Arrays.asList(new Long[]{463243378566365970L, 463243378566365972L, 463243378566365976L, 463243378566365978L, 463243378566365980L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"fail", "terrible", "sucks"}),
                Arrays.asList(new Long[]{463243378566365953L, 463243378566365955L, 463243378566365957L, 463243378566365959L, 463243378566365961L, 463243378566365964L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"proud", "pride", "gay"}),
                Arrays.asList(new Long[]{463243378566366621L, 463243378566366623L, 463243378566366625L, 463243378566366627L, 463243378566366629L, 463243378566366631L, 463243378566366633L, 463243378566366635L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"maybe", "perhaps"}),
                Arrays.asList(new Long[]{463243378566365946L, 463243378566365948L, 463243378566365950L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"wtf"}),
                Arrays.asList(new Long[]{463243378566365822L, 463243378566365824L, 463243378566365826L, 463243378566365828L, 463243378566365831L, 463243378566365834L, 463243378566365836L, 463243378566365838L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"i don't know", "idk", "don't know"}),
                Arrays.asList(new Long[]{463243378566365936L, 463243378566365938L, 463243378566365941L, 463243378566365943L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"happy birthday"}),
                Arrays.asList(new Long[]{463243378566365881L, 463243378566365883L, 463243378566365885L, 463243378566365887L, 463243378566365889L, 463243378566365892L, 463243378566365894L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"christmas", "new year", "winter"}),
                Arrays.asList(new Long[]{463243378566366743L, 463243378566366745L, 463243378566366747L, 463243378566366749L, 463243378566366751L, 463243378566366753L, 463243378566366755L, 463243378566366757L, 463243378566366759L, 463243378566366761L, 463243378566366763L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"welcome"}),
                Arrays.asList(new Long[]{463243378566365924L, 463243378566365926L, 463243378566365928L, 463243378566365930L, 463243378566365932L, 463243378566365934L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"agree", "like"}),
                Arrays.asList(new Long[]{463243378566366250L, 463243378566366252L, 463243378566366254L, 463243378566366256L, 463243378566366258L, 463243378566366260L, 463243378566366262L, 463243378566366264L, 463243378566366266L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"hugs", "kisses", "xo", "kiss", "hug", "xoxo", "love", "besos", "beso"}),
                Arrays.asList(new Long[]{463243378566366268L, 463243378566366270L, 463243378566366272L, 463243378566366274L, 463243378566366276L, 463243378566366278L, 463243378566366280L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"rain", "umbrella", "storm", "wet"}),
                Arrays.asList(new Long[]{463243378566366946L, 463243378566366948L, 463243378566366950L, 463243378566366952L, 463243378566366954L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"call", "call me", "phone"}),
                Arrays.asList(new Long[]{463243378566366336L, 463243378566366338L, 463243378566366340L, 463243378566366342L, 463243378566366345L, 463243378566366347L, 463243378566366349L, 463243378566366351L, 463243378566366354L})
        );
        // 'job' and 'work' are registered here and again in a later group with 'profession'; the
        // later call replaces their entries, and since both calls pass the same ids in the same
        // order, the resulting stickers match in id and position but are separate objects.
        initStickersToWordsMap(
                Arrays.asList(new String[]{"job", "work", "boss"}),
                Arrays.asList(new Long[]{463243378566366932L, 463243378566366934L, 463243378566366936L, 463243378566366938L, 463243378566366940L, 463243378566366942L, 463243378566366944L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"help "}),
                Arrays.asList(new Long[]{463243378566366061L, 463243378566366063L, 463243378566366065L, 463243378566366067L, 463243378566366069L, 463243378566366071L, 463243378566366073L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"shopping", "buying", "supermarket", "store", "shop"}),
                Arrays.asList(new Long[]{463243378566367034L, 463243378566367036L, 463243378566367038L, 463243378566367040L, 463243378566367042L, 463243378566367044L, 463243378566367046L, 463243378566367048L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"playing", "play", "game", "gamer", "console"}),
                Arrays.asList(new Long[]{463243378566367050L, 463243378566367052L, 463243378566367054L, 463243378566367056L, 463243378566367058L, 463243378566367060L, 463243378566367062L, 463243378566367064L, 463243378566367066L, 463243378566367068L, 463243378566367070L, 463243378566367072L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"why"}),
                Arrays.asList(new Long[]{463243378566367026L, 463243378566367028L, 463243378566367030L, 463243378566367032L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"bitcoin", "bits", "satoshi"}),
                Arrays.asList(new Long[]{463243378566365983L, 463243378566365985L, 463243378566365987L, 463243378566365989L, 463243378566365991L, 463243378566365994L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"gems", "gemz", "gem", "getgems"}),
                Arrays.asList(new Long[]{463243378566365997L, 463243378566365999L, 463243378566366001L, 463243378566366003L, 463243378566366005L, 463243378566366007L, 463243378566366009L, 463243378566366011L, 463243378566366013L, 463243378566366015L, 463243378566366017L, 463243378566366019L, 463243378566366021L, 463243378566366023L, 463243378566366025L, 463243378566366027L, 463243378566366029L, 463243378566366031L, 463243378566366033L, 463243378566366035L, 463243378566366037L, 463243378566366039L, 463243378566366041L, 463243378566366043L, 463243378566366045L, 463243378566366047L, 463243378566366049L, 463243378566366051L, 463243378566366053L, 463243378566366055L, 463243378566366057L, 463243378566366059L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"home", "house"}),
                Arrays.asList(new Long[]{463243378566366637L, 463243378566366639L, 463243378566366641L, 463243378566366643L, 463243378566366645L, 463243378566366647L, 463243378566366649L, 463243378566366651L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"hot", "warm"}),
                Arrays.asList(new Long[]{463243378566366311L, 463243378566366313L, 463243378566366315L, 463243378566366317L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"cold", "brrrrrrr"}),
                Arrays.asList(new Long[]{463243378566366319L, 463243378566366321L, 463243378566366323L, 463243378566366325L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"time", "watch", "now", "hurry", "quick"}),
                Arrays.asList(new Long[]{463243378566366838L, 463243378566366840L, 463243378566366842L, 463243378566366844L, 463243378566366846L, 463243378566366848L, 463243378566366850L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"work", "job", "profession"}),
                Arrays.asList(new Long[]{463243378566366932L, 463243378566366934L, 463243378566366936L, 463243378566366938L, 463243378566366940L, 463243378566366942L, 463243378566366944L})
        );
        // 'location' appears twice in this list; the second put stores the same list under the
        // same key, so the duplicate changes nothing.
        initStickersToWordsMap(
                Arrays.asList(new String[]{"map", "location", "pin", "here", "location", "navigation"}),
                Arrays.asList(new Long[]{463243378566366852L, 463243378566366854L, 463243378566366856L, 463243378566366858L, 463243378566366860L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"pizza", "slice"}),
                Arrays.asList(new Long[]{463243378566366878L, 463243378566366880L, 463243378566366882L, 463243378566366884L, 463243378566366886L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"burger"}),
                Arrays.asList(new Long[]{463243378566366888L, 463243378566366890L, 463243378566366892L, 463243378566366894L, 463243378566366896L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"beer", "drunk", "bar", "pub"}),
                Arrays.asList(new Long[]{463243378566366919L, 463243378566366921L, 463243378566366923L, 463243378566366925L, 463243378566366927L, 463243378566366929L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"coffee"}),
                Arrays.asList(new Long[]{463243378566366908L, 463243378566366910L, 463243378566366913L, 463243378566366915L, 463243378566366917L})
        );
        // 'movie', 'cinema' and 'theater' are registered again near the end of the constructor
        // with a different id list, and that later registration is the one lookups see.
        initStickersToWordsMap(
                Arrays.asList(new String[]{"movie", "cinema", "theater"}),
                Arrays.asList(new Long[]{463243378566366898L, 463243378566366900L, 463243378566366902L, 463243378566366904L, 463243378566366906L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"world", "global", "earth"}),
                Arrays.asList(new Long[]{463243378566366824L, 463243378566366826L, 463243378566366828L, 463243378566366830L, 463243378566366832L, 463243378566366834L, 463243378566366836L})
        );
        // '$' is an ordinary key: lookups use plain HashMap and List equality with no pattern
        // matching, so it matches only input that is exactly '$'.
        initStickersToWordsMap(
                Arrays.asList(new String[]{"money", "dollar", "$", "cash", "bank", "payment", "usd", "coin "}),
                Arrays.asList(new Long[]{463243378566366797L, 463243378566366799L, 463243378566366801L, 463243378566366803L, 463243378566366805L, 463243378566366807L, 463243378566366809L, 463243378566366811L, 463243378566366814L, 463243378566366816L, 463243378566366818L, 463243378566366820L, 463243378566366822L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"ouch", "oy "}),
                Arrays.asList(new Long[]{463243378566365912L, 463243378566365914L, 463243378566365916L, 463243378566365918L, 463243378566365920L, 463243378566365922L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"congrats", "congratulation", "mazaltov"}),
                Arrays.asList(new Long[]{463243378566365896L, 463243378566365898L, 463243378566365900L, 463243378566365902L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"good luck"}),
                Arrays.asList(new Long[]{463243378566365904L, 463243378566365906L, 463243378566365908L, 463243378566365910L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"whatever"}),
                Arrays.asList(new Long[]{463243378566366430L, 463243378566366432L, 463243378566366434L, 463243378566366436L, 463243378566366438L, 463243378566366440L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"disagree", "dislike"}),
                Arrays.asList(new Long[]{463243378566366282L, 463243378566366284L, 463243378566366286L, 463243378566366288L, 463243378566366290L, 463243378566366292L, 463243378566366294L, 463243378566366296L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"idea", "think"}),
                Arrays.asList(new Long[]{463243378566366385L, 463243378566366387L, 463243378566366389L, 463243378566366391L, 463243378566366393L, 463243378566366395L, 463243378566366397L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"cheers"}),
                Arrays.asList(new Long[]{463243378566366298L, 463243378566366300L, 463243378566366302L, 463243378566366304L, 463243378566366306L, 463243378566366308L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"wow"}),
                Arrays.asList(new Long[]{463243378566366094L, 463243378566366096L, 463243378566366098L, 463243378566366100L, 463243378566366102L, 463243378566366104L, 463243378566366106L, 463243378566366108L, 463243378566366110L, 463243378566366113L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"sexy"}),
                Arrays.asList(new Long[]{463243378566366415L, 463243378566366417L, 463243378566366419L, 463243378566366421L, 463243378566366423L, 463243378566366425L, 463243378566366427L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"secret", "gossip", "confidential"}),
                Arrays.asList(new Long[]{463243378566366399L, 463243378566366401L, 463243378566366403L, 463243378566366405L, 463243378566366407L, 463243378566366409L, 463243378566366411L, 463243378566366413L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"gift", "present"}),
                Arrays.asList(new Long[]{463243378566366375L, 463243378566366377L, 463243378566366379L, 463243378566366381L, 463243378566366383L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"selfie"}),
                Arrays.asList(new Long[]{463243378566366356L, 463243378566366359L, 463243378566366361L, 463243378566366363L, 463243378566366365L, 463243378566366367L, 463243378566366369L, 463243378566366371L, 463243378566366373L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"sad", "depressed", "lonely"}),
                Arrays.asList(new Long[]{463243378566366456L, 463243378566366458L, 463243378566366460L, 463243378566366462L, 463243378566366464L, 463243378566366466L, 463243378566366468L, 463243378566366470L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"happy", "smile", "exciting"}),
                Arrays.asList(new Long[]{463243378566366507L, 463243378566366509L, 463243378566366511L, 463243378566366513L, 463243378566366515L, 463243378566366517L, 463243378566366519L, 463243378566366521L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"scared", "scary", "creepy"}),
                Arrays.asList(new Long[]{463243378566366523L, 463243378566366525L, 463243378566366527L, 463243378566366530L, 463243378566366532L, 463243378566366534L, 463243378566366536L, 463243378566366538L, 463243378566366540L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"have fun", "enjoy"}),
                Arrays.asList(new Long[]{463243378566366555L, 463243378566366557L, 463243378566366559L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"hungry", "yummy", "eat", "food"}),
                Arrays.asList(new Long[]{463243378566366543L, 463243378566366545L, 463243378566366547L, 463243378566366549L, 463243378566366551L, 463243378566366553L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"disgusting", "gross", "yuck", "stinky", "smelly"}),
                Arrays.asList(new Long[]{463243378566366443L, 463243378566366445L, 463243378566366447L, 463243378566366449L, 463243378566366451L, 463243378566366453L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"beautiful", "cute", "adorable"}),
                Arrays.asList(new Long[]{463243378566366611L, 463243378566366613L, 463243378566366615L, 463243378566366617L, 463243378566366619L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"party"}),
                Arrays.asList(new Long[]{463243378566366488L, 463243378566366490L, 463243378566366492L, 463243378566366494L, 463243378566366496L, 463243378566366498L, 463243378566366500L, 463243378566366502L, 463243378566366504L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"urgent", "important"}),
                Arrays.asList(new Long[]{463243378566367018L, 463243378566367020L, 463243378566367022L, 463243378566367024L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"sorry", "apologize"}),
                Arrays.asList(new Long[]{463243378566366472L, 463243378566366476L, 463243378566366478L, 463243378566366480L, 463243378566366482L, 463243378566366484L, 463243378566366486L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"crazy", "insane", "weird"}),
                Arrays.asList(new Long[]{463243378566366671L, 463243378566366673L, 463243378566366675L, 463243378566366677L, 463243378566366679L, 463243378566366681L, 463243378566366685L, 463243378566366688L, 463243378566366690L, 463243378566366692L, 463243378566366694L, 463243378566366696L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"weekend", "friday", "saturday", "sunday"}),
                Arrays.asList(new Long[]{463243378566366653L, 463243378566366655L, 463243378566366657L, 463243378566366659L, 463243378566366661L, 463243378566366663L, 463243378566366665L, 463243378566366667L, 463243378566366669L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"vacation", "holiday", "summer", "vacay"}),
                Arrays.asList(new Long[]{463243378566366720L, 463243378566366725L, 463243378566366729L, 463243378566366731L, 463243378566366733L, 463243378566366735L, 463243378566366737L, 463243378566366739L, 463243378566366741L})
        );
        // This is the registration 'cool' resolves to, replacing the one in the 'ok'/'cool' group
        // above.
        initStickersToWordsMap(
                Arrays.asList(new String[]{"cool", "swag"}),
                Arrays.asList(new Long[]{463243378566366699L, 463243378566366701L, 463243378566366703L, 463243378566366705L, 463243378566366707L, 463243378566366710L, 463243378566366712L, 463243378566366714L, 463243378566366716L, 463243378566366718L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"peace", "truce"}),
                Arrays.asList(new Long[]{463243378566366766L, 463243378566366769L, 463243378566366771L, 463243378566366773L, 463243378566366776L, 463243378566366778L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"friends", "besties", "bff"}),
                Arrays.asList(new Long[]{463243378566366781L, 463243378566366783L, 463243378566366785L, 463243378566366787L, 463243378566366789L, 463243378566366791L, 463243378566366793L, 463243378566366795L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"fast", "speed"}),
                Arrays.asList(new Long[]{463243378566367012L, 463243378566367014L, 463243378566367016L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"slow"}),
                Arrays.asList(new Long[]{463243378566367004L, 463243378566367006L, 463243378566367008L, 463243378566367010L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"tired", "sleepy", "yawn", "exhausted", "sleep"}),
                Arrays.asList(new Long[]{463243378566366862L, 463243378566366864L, 463243378566366866L, 463243378566366868L, 463243378566366870L, 463243378566366872L, 463243378566366874L, 463243378566366876L})
        );
        // Replaces the earlier movie/theater/cinema entries. The id list equals the one given to
        // 'slow' just above, but the two groups still get separate Sticker lists.
        initStickersToWordsMap(
                Arrays.asList(new String[]{"movie", "theater", "cinema"}),
                Arrays.asList(new Long[]{463243378566367004L, 463243378566367006L, 463243378566367008L, 463243378566367010L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"stop"}),
                Arrays.asList(new Long[]{463243378566366956L, 463243378566366959L, 463243378566366961L, 463243378566366963L, 463243378566366965L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"wait", "brb", "be right back"}),
                Arrays.asList(new Long[]{463243378566366967L, 463243378566366969L, 463243378566366971L, 463243378566366973L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"awkward", "uncomfortable", "embarrassing"}),
                Arrays.asList(new Long[]{463243378566366975L, 463243378566366977L, 463243378566366979L, 463243378566366981L, 463243378566366983L})
        );
        initStickersToWordsMap(
                Arrays.asList(new String[]{"angry", "mad", "furious"}),
                Arrays.asList(new Long[]{463243378566366985L, 463243378566366988L, 463243378566366990L, 463243378566366994L, 463243378566366996L, 463243378566366998L, 463243378566367000L, 463243378566367002L})
        );
        // Must run after the last group is registered, because initMaps snapshots the phrase keys
        // and builds the id index once; a phrase put into mPhraseToStickersMap after this call
        // would be found by getStickersForCharSequence but not by isMapped or
        // getStickerTelegramId.
        initMaps();
    }

    /**
     * Turns one group into Sticker objects and registers it. Each id is paired with its zero-based
     * position in idList, so ids [a, b, c] become Sticker(a, 0), Sticker(b, 1), Sticker(c, 2). An
     * empty idList would map the phrases to an empty list, which isMapped would still report as
     * mapped.
     */
    private void initStickersToWordsMap(List<String> elementsList, List<Long> idList) {
        List<StickerMessage.Sticker> stickerList = new ArrayList<StickerMessage.Sticker>();
        // The position counter is local, so numbering restarts at 0 for every group instead of
        // running across the whole table.
        int count = 0;
        for (Long id : idList) {
            // count++ passes the current value and then increments it, giving 0 for the first id
            // and 1 for the second.
            stickerList.add(new StickerMessage.Sticker(id, count++));
        }
        // One list instance is handed on for all phrases of the group; nothing copies it, which is
        // why phrases of a group share it.
        addToMap(elementsList, stickerList);
    }

    /**
     * Stores stickerList under every phrase of the group. HashMap.put replaces any earlier value,
     * so the last group naming a phrase wins, and a phrase listed twice in one group is simply
     * written twice with the same list.
     */
    private void addToMap(List<String> elementList, List<StickerMessage.Sticker> stickerList) {
        for (String element : elementList) {
            // Only mPhraseToStickersMap is written here; mPhrases and the id index stay empty
            // until initMaps runs.
            mPhraseToStickersMap.put(element, stickerList);
        }
    }

    /**
     * Builds the two read views from the finished phrase map in one pass over its keys. For each
     * phrase it records the key in mPhrases and builds a fresh map from internal pack id to
     * sticker; if two stickers of one list reported the same internal pack id, the later one in
     * the list would replace the earlier in that map.
     */
    private void initMaps() {
        // Iterates keys rather than groups, so a list shared by several phrases is indexed once
        // for each phrase that uses it.
        Iterator<String> elementStringIterator = mPhraseToStickersMap.keySet().iterator();
        while (elementStringIterator.hasNext()) {
            String elementString = elementStringIterator.next();
            // Every key is added once, because a HashMap key set holds no duplicates; this keeps
            // mPhrases equal in content to the map's keys.
            mPhrases.add(elementString);
            // Never null here, because the key was just taken from this map's own key set.
            List<StickerMessage.Sticker> list = mPhraseToStickersMap.get(elementString);
            // A new map for each phrase, so phrases sharing a sticker list do not share an index
            // map.
            Map<Long, StickerMessage.Sticker> idToStickerMap = new HashMap<Long, StickerMessage.Sticker>();
            for (StickerMessage.Sticker sticker : list) {
                // Long keys compare by value, so the lookup in getStickerTelegramId finds this
                // entry whenever its long argument equals the stored internal pack id.
                idToStickerMap.put(sticker.getInternalPackId(), sticker);
            }
            // Stored under the same string key as mPhraseToStickersMap, so both maps answer to the
            // same lowercased input.
            mPhraseToStickersInternalIndexMap.put(elementString, idToStickerMap);
        }
    }

    /**
     * Resolves a phrase and an internal pack id to the sticker's getTelegramStickerId() value in
     * two hash lookups: the lowercased text selects the phrase's index map, then
     * internalStickerPackId selects the sticker. For example, 'Hello' becomes 'hello', and if that
     * phrase's index has an entry for the given id its value is returned. A null element or a miss
     * at either step yields INVALID_STICKER_ID instead of an exception.
     */
    public long getStickerTelegramId(CharSequence element, long internalStickerPackId) {
        if (element != null) {
            // toLowerCase() uses the default locale; the stored keys are already lowercase, so
            // input differing only in case still matches. Whitespace is not trimmed.
            Map<Long, StickerMessage.Sticker> map = mPhraseToStickersInternalIndexMap.get(
                    element.toString().toLowerCase());
            // Null here means the text is not a registered phrase.
            if (map != null) {
                StickerMessage.Sticker sticker = map.get(internalStickerPackId);
                // Null here means the phrase has no sticker with that internal pack id.
                if (sticker != null) {
                    return sticker.getTelegramStickerId();
                }
            }
        }
        // All three miss cases fall through to this single return.
        return INVALID_STICKER_ID;
    }

    /**
     * Returns the phrase's sticker list itself, not a copy, so it is the object stored for every
     * phrase of that group and any change to it is seen by all of them. An unknown phrase gives
     * null. A null phrase, or one whose getCharSequence() returns null, throws
     * NullPointerException because methods are called on it.
     */
    public List<StickerMessage.Sticker> getStickersForCharSequence(Phrase phrase) {
        // Looks in mPhraseToStickersMap directly, so unlike isMapped it does not depend on
        // initMaps having run.
        return mPhraseToStickersMap.get(phrase.getCharSequence().toString().toLowerCase());
    }

    /**
     * Answers from mPhrases, which holds exactly the keys of mPhraseToStickersMap, so it returns
     * true exactly when getStickersForCharSequence would return non-null. There is no null guard,
     * so a null phrase throws NullPointerException.
     */
    public boolean isMapped(Phrase phrase) {
        // List.contains compares with String.equals in a linear scan, so its cost grows with the
        // number of registered phrases.
        return mPhrases.contains(phrase.getCharSequence().toString().toLowerCase());
    }

    /**
     * Same membership test for raw text. Unlike getStickerTelegramId it has no null guard, so a
     * null argument throws NullPointerException.
     */
    public boolean isMapped(CharSequence charSequence) {
        // Lowercasing here mirrors the other lookups, so 'LOL' and 'lol' both report as mapped.
        return mPhrases.contains(charSequence.toString().toLowerCase());
    }
}
