/*
 * Describes a module entry read from JSON: label, type, URL, icon name and nested child modules of
 * the same type, so a whole tree loads in one Jackson pass. Setting the icon name immediately
 * resolves it to a Drawable through MyApplication's context. That context must therefore be
 * available before any module is deserialised. The Converter turns a module into an org.json
 * object and back via Jackson, printing errors and returning defaults instead of throwing.
 */
package com.obvonor.obvonor.models;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obvonor.obvonor.MyApplication;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The loaded Drawable is excluded from JSON, so toJson writes only the plain fields and not the
 * image.
 */
@JsonIgnoreProperties("iconDrawable")
public class Module {

	private String _label;

	private String _type;

	private String _url;

	private String _iconName;

	private Drawable _iconDrawable;

	private List<Module> _subModules;

    public String getLabel() {
        return _label;
    }

    @JsonProperty("label")
    public void setLabel(String label) {
        _label = label;
    }

    public String getType() {
        return _type;
    }

    @JsonProperty("type")
    public void setType(String type) {
        _type = type;
    }

    public Drawable getIconDrawable() {
        return _iconDrawable;
    }

    /**
     * Looks up the resource id by name among "drawable" resources of the literal package name,
     * then loads it with the application context. setIconName calls this, so it also runs during
     * deserialisation.
     */
    public void setIconDrawable(String resName) {

        Context context = MyApplication.getContext();

        _iconDrawable = context.getResources().getDrawable(
                context.getResources().getIdentifier(resName, "drawable", "com.obvonor.android"));
    }

    public String getUrl() {
        return _url;
    }

    @JsonProperty("url")
    public void setUrl(String url) {
        _url = url;
    }

    public String getIconName() {
        return _iconName;
    }

    @JsonProperty("icon")
    public void setIconName(String iconName) {
        _iconName = iconName;
        // Resolving here keeps _iconDrawable in step with _iconName whenever Jackson or other code
        // sets the "icon" field.
        setIconDrawable(_iconName);
    }

    public List<Module> getSubModules() {
        return _subModules;
    }

    /**
     * JSON "modules" maps onto the same Module type, so nesting can go to any depth; the field
     * stays null when the key is absent.
     */
    @JsonProperty("modules")
    public void setSubModules(List<Module> subModules) {
        _subModules = subModules;
    }

    public static class Converter {

		/**
		 * Jackson reads the module through its getters, skipping the ignored drawable. On a
		 * Jackson or JSON error the stack trace is printed and an empty JSONObject is returned.
		 */
		public static JSONObject toJson(Module module) {

			JSONObject jsonObject = new JSONObject();

			try {

				ObjectMapper mapper = new ObjectMapper();

				ByteArrayOutputStream out = new ByteArrayOutputStream();

				mapper.writeValue(out, module);

				byte[] data = out.toByteArray();

				String jsonStr = new String(data);

				jsonObject = new JSONObject(jsonStr);

			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return jsonObject;
		}

		/**
		 * On failure this returns a blank Module with every field null rather than null itself.
		 */
		public static Module fromJson(JSONObject jsonObject) {

			Module module = new Module();

			try {

				ObjectMapper mapper = new ObjectMapper();

				mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

				module = mapper.readValue(jsonObject.toString(), Module.class);

            } catch (IOException e) {
				e.printStackTrace();
			}

			return module;
		}
	}
}
