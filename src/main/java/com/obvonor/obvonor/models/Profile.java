/*
 * Carries a user profile read from JSON by Jackson. Each annotated setter takes one key, keys with
 * no matching setter are skipped, and the getters hand back the stored values. Most keys are
 * camelCase, but the connection count arrives as num_connections and the link list as urls.
 */
package com.obvonor.obvonor.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Profile
{
	private String _id;
	private String _nameDisplay;
	private String _nameFirst;
	private String _nameLast;
	private String _username;
	private String _headline;
	/**
	 * Stays 0 when num_connections is absent from the input, since an int field has no unset
	 * state; the distance field behaves the same way.
	 */
	private int _numConnections;
	private String _source;
	private String typeId;
	/**
	 * Filled from the urls array, with each element bound as a Url; it remains null when the key
	 * is missing, and getUrlList then returns null.
	 */
	private List<Url> _urlList;
	private int _distanceToUser;
	private String _avatarUrl;

	public String getId()
	{
		return _id;
	}

	@JsonProperty("id")
	public void setId(String id)
	{
		_id = id;
	}

	public String getUsername()
	{
		return _username;
	}

	@JsonProperty("username")
	public void setUsername(String username)
	{
		_username = username;
	}

	public String getHeadline()
	{
		return _headline;
	}

	@JsonProperty("headline")
	public void setHeadline(String headline)
	{
		_headline = headline;
	}
	
	public String getNameFirst()
	{
		return _nameFirst;
	}

	@JsonProperty("nameFirst")
	public void setNameFirst(String nameFirst)
	{
		_nameFirst = nameFirst;
	}

	public String getNameLast()
	{
		return _nameLast;
	}

	@JsonProperty("nameLast")
	public void setNameLast(String nameLast)
	{
		_nameLast = nameLast;
	}

	public String getNameDisplay()
	{
		return _nameDisplay;
	}

	@JsonProperty("nameDisplay")
	public void setNameDisplay(String nameDisplay)
	{
		_nameDisplay = nameDisplay;
	}

	public int getNumConnections()
	{
		return _numConnections;
	}

	@JsonProperty("num_connections")
	public void setNumConnections(int numConnections)
	{
		_numConnections = numConnections;
	}

	public String getSource()
	{
		return _source;
	}

	@JsonProperty("source")
	public void setSource(String source)
	{
		_source = source;
	}

	public String getTypeId()
	{
		return typeId;
	}

	@JsonProperty("typeId")
	public void setTypeId(String typeId)
	{
		this.typeId = typeId;
	}

	public List<Url> getUrlList()
	{
		return _urlList;
	}

	/**
	 * The JSON key urls differs from the property name, so this annotation is what binds the array
	 * to this setter.
	 */
	@JsonProperty("urls")
	public void setUrlList(List<Url> urlList)
	{
		_urlList = urlList;
	}

	public int getDistanceToUser()
	{
		return _distanceToUser;
	}

	@JsonProperty("distanceToUser")
	public void setDistanceToUser(int distanceToUser)
	{
		_distanceToUser = distanceToUser;
	}

	public String getAvatarUrl()
	{
		return _avatarUrl;
	}

	@JsonProperty("avatarUrl")
	public void setAvatarUrl(String avatarUrl)
	{
		_avatarUrl = avatarUrl;
	}
}
