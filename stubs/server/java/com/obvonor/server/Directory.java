// Stand-in for the app's API server: the communities' DNA, directory search, facets, privacy, suggested updates, images and pages.
package com.obvonor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.obvonor.server.ApiServer.Fail;
import com.obvonor.server.ApiServer.Raw;
import com.obvonor.server.ApiServer.Req;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.imageio.ImageIO;

import static com.obvonor.server.ApiServer.M;
import static com.obvonor.server.ApiServer.text;
import static com.obvonor.server.ApiServer.wrap;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Contacts are kept short in the seed and shown in the app's wire form (Card.view); search and
 * facets work on what the viewer may see. Field keys are "prop" (top-level properties) or
 * "list.prop", with an optional ".untouched" suffix; a comma-separated key matches any of its keys.
 */
class Directory {

    /** Fields compared with the like[] contacts; more shared values rank a contact higher. */
    private static final String[] LIKE_KEYS = {"year", "employments.industry", "employments.company", "addresses.city"};

    private final ApiServer _api;
    private final ArrayNode _suggestions = M.createArrayNode();

    Directory(ApiServer api) {
        _api = api;
    }

    /** A contact as one viewer sees it. */
    static class Card {
        final String id;
        final ObjectNode view;

        Card(String id, ObjectNode view) {
            this.id = id;
            this.view = view;
        }

        List<String> values(String key) {
            return Directory.values(view, key);
        }

        boolean contains(String value, String key) {
            for (String v : values(key)) if (v.equalsIgnoreCase(value)) return true;
            return false;
        }
    }

    /** Every contact of org as the viewer sees it; a null viewer sees everything. */
    List<Card> cards(JsonNode org, JsonNode viewer) {
        List<Card> cards = new ArrayList<>();
        for (JsonNode c : org.get("contacts")) {
            String id = c.get("id").asText();
            cards.add(new Card(id, view(org, c, viewer == null || _api.sees(viewer, org, id))));
        }
        return cards;
    }

    JsonNode record(JsonNode org, String id) {
        for (JsonNode c : org.get("contacts")) if (c.get("id").asText().equals(id)) return c;
        throw new Fail(404, "unknown contact " + id);
    }

    /** The wire form; a private contact, or a record listed in "hide", is left out unless seeAll. */
    private ObjectNode view(JsonNode org, JsonNode c, boolean seeAll) {
        String id = c.get("id").asText(), year = text(c, "year");
        JsonNode owner = _api.owner(id), a = c.get("addr");
        long epoch = _api._seed.get("epoch").asLong();
        ObjectNode v = M.createObjectNode().put("id", id).put("oid", org.get("id").asText())
                .put("user_id", owner == null ? null : owner.get("id").asText()).put("created_at", epoch)
                .put("updated_at", c.path("updated_at").asLong(epoch)).put("private", c.path("private").asBoolean());
        v.putArray("roles");
        v.putArray("identities");
        v.set("properties", properties(false, "name_first", text(c, "fn"), "name_last", text(c, "ln"), "year", year));
        v.set("educations", items(c, "education", seeAll, "school_name", org.get("name").asText(), "year", year));
        v.set("employments", items(c, "employment", seeAll, "title", text(c, "title"), "company", text(c, "co"), "industry", text(c, "ind")));
        v.set("activities", items(c, "activity", seeAll, "activity", text(c, "act")));
        boolean open = seeAll || !c.path("private").asBoolean();
        v.set("addresses", !open || a == null ? M.createArrayNode() : items(c, "address", seeAll, "type", "Home", "address_1", a.get(0).asText(),
                "city", a.get(1).asText(), "state", a.get(2).asText(), "zip_code", a.get(3).asText(), "country", org.get("country").asText(),
                "primary", "true", "lat", a.get(4).asText(), "lng", a.get(5).asText()));
        v.set("phones", !open ? M.createArrayNode() : items(c, "phone", seeAll, "phone", text(c, "phone"), "type", "Mobile"));
        v.set("emails", !open ? M.createArrayNode() : items(c, "email", seeAll, "email", text(c, "email"), "type", "Personal", "primary", "true"));
        if (text(c, "li") != null) {
            JsonNode li = _api.identity(c.get("li").asText());
            ObjectNode linkedIn = v.putObject("linkedin").put("id", li.get("id").asText()).put("object_type", "linkedin");
            linkedIn.set("properties", properties(false, "location", li.get("loc").asText(), "headline", li.get("title").asText() + " at "
                    + li.get("co").asText(), "industry_description", li.get("ind").asText(), "picture_url",
                    _api._base + "/assets/linkedin/" + li.get("id").asText() + ".png"));
        }
        return v;
    }

    /** A one-record list; the privacy of a record is the "private" of its first property. */
    private static ArrayNode items(JsonNode c, String kind, boolean seeAll, String... nameValues) {
        ArrayNode list = M.createArrayNode();
        boolean hidden = false;
        for (JsonNode h : c.path("hide")) hidden |= h.asText().equals(kind);
        if (nameValues[1] != null && (seeAll || !hidden)) {
            list.addObject().put("id", c.get("id").asText() + "-" + kind).set("properties", properties(hidden, nameValues));
        }
        return list;
    }

    private static ArrayNode properties(boolean hidden, String... nameValues) {
        ArrayNode list = M.createArrayNode();
        for (int i = 0; i < nameValues.length; i += 2) {
            if (nameValues[i + 1] != null) {
                list.addObject().put("name", nameValues[i]).put("value", nameValues[i + 1]).put("private", hidden && i == 0);
            }
        }
        return list;
    }

    static List<String> values(JsonNode view, String key) {
        if (key.endsWith(".untouched")) key = key.substring(0, key.length() - ".untouched".length());
        int dot = key.indexOf('.');
        JsonNode holder = dot < 0 ? view : view.path(key.substring(0, dot));
        String name = key.substring(dot + 1);
        List<String> out = new ArrayList<>();
        for (JsonNode o : holder.isArray() ? holder : Collections.singletonList(holder)) {
            for (JsonNode p : o.path("properties")) if (p.path("name").asText().equals(name)) out.add(p.path("value").asText());
        }
        return out;
    }

    // ---- search ----

    /** v1: must[] / like[] query params; v2: {"must": [clause, ...]}. Every clause must hold. */
    JsonNode search(Req r, JsonNode u) {
        JsonNode org = _api.org("id", r.need("oid"));
        _api.member(u, org);
        List<JsonNode> must = new ArrayList<>();
        r.body.path("must").forEach(must::add);
        for (String m : r.qs("must[]")) must.add(clause(m));
        List<String> likes = r.qs("like[]");
        List<JsonNode> liked = new ArrayList<>();
        List<Card> hits = new ArrayList<>();
        for (Card card : cards(org, u)) {
            if (likes.contains(card.id)) liked.add(card.view);
            else if (must.stream().allMatch(m -> matches(card.view, m))) hits.add(card);
        }
        hits.sort(Comparator.comparingInt((Card c) -> -similarity(c.view, liked))
                .thenComparing(c -> c.values("name_last") + " " + c.values("name_first")));
        int offset = Math.min(number(r.q("offset"), 0), hits.size()), limit = number(r.q("limit"), 50);
        ObjectNode out = M.createObjectNode().put("total", hits.size());
        ArrayNode items = out.putArray("items");
        for (Card card : hits.subList(offset, Math.min(hits.size(), offset + limit))) items.add(card.view);
        return out;
    }

    /** v1 must[] to a v2 clause: "keys:in:v1,v2", "key:gte:1990", "addresses.location:north:N:south:S:east:E:west:W". */
    private static JsonNode clause(String must) {
        ObjectNode clause = M.createObjectNode();
        String[] p = must.split(":");
        if (p[0].equals("addresses.location")) {
            ObjectNode box = clause.putObject(p[0]);
            for (int i = 1; i + 1 < p.length; i += 2) box.put(p[i], number(p[i + 1]));
        } else if (p.length > 2 && p[1].equals("in")) {
            ArrayNode in = M.createArrayNode();
            for (String value : must.substring(p[0].length() + 4).split(",")) in.add(value);
            for (String key : p[0].split(",")) clause.putObject(key).set("in", in);
        } else if (p.length == 3) {
            clause.putObject(p[0]).put(p[1], number(p[2]));
        } else {
            throw new Fail(400, "unreadable must[] " + must);
        }
        return clause;
    }

    /** A clause holds when any of its keys does (keys joined by commas share one condition). */
    private static boolean matches(JsonNode view, JsonNode clause) {
        for (Iterator<Map.Entry<String, JsonNode>> it = clause.fields(); it.hasNext();) {
            Map.Entry<String, JsonNode> e = it.next();
            if (holds(view, e.getKey(), e.getValue())) return true;
        }
        return false;
    }

    private static boolean holds(JsonNode view, String key, JsonNode condition) {
        if (key.equals("addresses.location")) {
            double west = condition.path("west").asDouble(), east = condition.path("east").asDouble();
            for (JsonNode address : view.path("addresses")) {
                double lat = number(values(address, "lat").get(0)), lng = number(values(address, "lng").get(0));
                if (lat <= condition.path("north").asDouble() && lat >= condition.path("south").asDouble()
                        && (west <= east ? lng >= west && lng <= east : lng >= west || lng <= east)) return true;
            }
            return false;
        }
        for (String value : values(view, key)) {
            if (condition.has("in")) {
                // Whole value or the start of a word, ignoring case: select options match exactly, typed text as a prefix.
                for (JsonNode wanted : condition.get("in")) {
                    if ((" " + value.toLowerCase(Locale.ROOT)).contains(" " + wanted.asText().trim().toLowerCase(Locale.ROOT))) return true;
                }
            } else {
                double d = number(value);
                if (!Double.isNaN(d) && (!condition.has("gte") || d >= condition.get("gte").asDouble())
                        && (!condition.has("lte") || d <= condition.get("lte").asDouble())
                        && (!condition.has("gt") || d > condition.get("gt").asDouble())
                        && (!condition.has("lt") || d < condition.get("lt").asDouble())) return true;
            }
        }
        return false;
    }

    private static int similarity(JsonNode view, List<JsonNode> liked) {
        int n = 0;
        for (JsonNode other : liked) {
            for (String key : LIKE_KEYS) if (!Collections.disjoint(values(view, key), values(other, key))) n++;
        }
        return n;
    }

    // ---- facets ----

    /**
     * Counts of the values of each field asked for (facet[] params or the v2 body, with an
     * optional "regex" on the values) over the contacts the viewer sees. The DNA facets and the
     * schema's custom fields are always answered too, as the v1 parser expects them unasked.
     */
    JsonNode facets(Req r, JsonNode u) {
        JsonNode org = _api.org("id", r.need("oid"));
        Map<String, String> fields = new LinkedHashMap<>();
        for (JsonNode set : dna(org).at("/ET.Search.UI.Contacts.Community/fieldsets/values")) {
            for (JsonNode f : set.at("/items/values")) if (!f.path("label").asText().equalsIgnoreCase("year")) fields.put(f.at("/config/name").asText(), null);
        }
        for (JsonNode entry : _api._seed.get("schema")) {
            if (entry.get("default").asBoolean()) continue;
            for (JsonNode p : entry.at("/containing_object/properties")) {
                String key = entry.get("name").asText() + "." + p.get("name").asText();
                fields.put(key, null);
                fields.put(key + ".untouched", null);
            }
        }
        for (String field : r.qs("facet[]")) fields.put(field, null);
        for (JsonNode f : r.body.path("facet")) fields.put(f.path("field").asText(), text(f, "regex"));
        List<Card> cards = cards(org, u);
        ObjectNode facets = M.createObjectNode();
        fields.forEach((field, regex) -> facets.set(field, counts(cards, field, regex)));
        return wrap("facets", facets);
    }

    private static ArrayNode counts(List<Card> cards, String field, String regex) {
        Pattern pattern;
        try {
            pattern = regex == null ? null : Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        } catch (PatternSyntaxException e) {
            throw new Fail(400, "bad regex " + regex);
        }
        Map<String, Integer> counts = new HashMap<>();
        for (Card card : cards) {
            Set<String> values = new LinkedHashSet<>();
            for (String key : field.split(",")) values.addAll(card.values(key));
            for (String value : values) if (pattern == null || pattern.matcher(value).matches()) counts.merge(value, 1, Integer::sum);
        }
        ArrayNode out = M.createArrayNode();
        counts.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
                .forEach(e -> out.addObject().put("value", e.getKey()).put("count", e.getValue()));
        return out;
    }

    // ---- single contacts ----

    JsonNode contact(Req r, JsonNode u, String id) {
        JsonNode org = _api.org("id", r.need("oid"));
        _api.member(u, org);
        return view(org, record(org, id), _api.sees(u, org, id));
    }

    /** Only the contact's own user, or a role that sees private data, may change its privacy. */
    JsonNode privacy(Req r, JsonNode u, String id) {
        for (JsonNode org : _api._seed.get("organizations")) {
            for (JsonNode c : org.get("contacts")) {
                if (!c.get("id").asText().equals(id)) continue;
                if (!_api.sees(u, org, id)) throw new Fail(403, "not allowed to change the privacy of contact " + id);
                ((ObjectNode) c).put("private", Boolean.parseBoolean(r.need("private"))).put("updated_at", System.currentTimeMillis());
                return view(org, c, true);
            }
        }
        throw new Fail(404, "unknown contact " + id);
    }

    JsonNode suggest(Req r, JsonNode u) {
        JsonNode org = _api.org("id", r.need("oid"));
        _api.member(u, org);
        JsonNode c = record(org, r.body.path("target_contact_id").asText());
        String suggestion = text(r.body, "suggestion");
        if (suggestion == null || suggestion.trim().isEmpty()) throw new Fail(400, "suggestion missing");
        ObjectNode s = _suggestions.addObject().put("id", _api.nextId()).put("oid", org.get("id").asText())
                .put("target_contact_id", c.get("id").asText()).put("user_id", u.get("id").asText()).put("suggestion", suggestion)
                .put("created_at", System.currentTimeMillis());
        System.out.println("[api-server] suggested update for " + org.get("dna").path("ET.Email.SuggestedUpdate.Recipients").asText() + ": " + s);
        return s;
    }

    JsonNode suggestions(Req r, JsonNode u) {
        JsonNode org = _api.org("id", r.need("oid"));
        _api.member(u, org);
        ArrayNode items = M.createArrayNode();
        for (JsonNode s : _suggestions) if (s.get("oid").asText().equals(org.get("id").asText())) items.add(s);
        return wrap("items", items);
    }

    // ---- DNA, images, pages ----

    /** The seed's common DNA, the community's own keys over it, asset URLs; "/..." made absolute on this host. */
    ObjectNode dna(JsonNode org) {
        ObjectNode dna = _api._seed.get("dna").deepCopy();
        dna.setAll((ObjectNode) org.get("dna").deepCopy());
        String slug = org.get("slug").asText();
        dna.put("ET.Assets.HeaderRetina", "/assets/" + slug + "/header.png").put("ET.Assets.PushPin", "/assets/" + slug + "/pin.png")
                .put("ET.Assets.PushPinRetina", "/assets/" + slug + "/pin@2x.png");
        return (ObjectNode) absolute(dna, slug);
    }

    private JsonNode absolute(JsonNode node, String slug) {
        if (node.isTextual() && node.asText().startsWith("/")) return TextNode.valueOf(_api._base + node.asText().replace("{slug}", slug));
        if (node.isObject()) node.fields().forEachRemaining(e -> e.setValue(absolute(e.getValue(), slug)));
        if (node.isArray()) for (int i = 0; i < node.size(); i++) ((ArrayNode) node).set(i, absolute(node.get(i), slug));
        return node;
    }

    /** Plain PNGs drawn here: header and pins in the community's colour, LinkedIn pictures grey. */
    Raw asset(String dir, String file) throws IOException {
        int rgb = 0x8899aa;
        int[] size = {64, 64};
        if (dir.equals("linkedin")) {
            _api.identity(file.substring(0, file.length() - 4));
        } else {
            JsonNode colour = _api.org("slug", dir).at("/dna/ET.Assets.PrimaryColor");
            rgb = colour.get(0).asInt() << 16 | colour.get(1).asInt() << 8 | colour.get(2).asInt();
            size = file.equals("header.png") ? new int[] {600, 150} : file.equals("pin.png") ? new int[] {30, 45}
                    : file.equals("pin@2x.png") ? new int[] {60, 90} : null;
            if (size == null) throw new Fail(404, "no such image " + file);
        }
        BufferedImage image = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Raw(200, "image/png", png.toByteArray(), null);
    }

    /** The pages the DNA links to (modules, terms, landing page), by slug or id. */
    Raw page(String orgKey, String page) {
        JsonNode org = _api.org(orgKey.matches("\\d+") ? "id" : "slug", orgKey);
        String html = "<!DOCTYPE html><html><body><h1>" + org.get("name").asText() + "</h1><p>" + page + "</p></body></html>";
        return new Raw(200, "text/html;charset=utf-8", html.getBytes(UTF_8), null);
    }

    private static int number(String s, int fallback) {
        double d = number(s);
        return Double.isNaN(d) ? fallback : (int) d;
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }
}
