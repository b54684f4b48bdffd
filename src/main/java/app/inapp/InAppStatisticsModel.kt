/*
 * Counts how often an in-app message was shown and clicked and whether it was dismissed, and
 * stores and restores these values as a JSON string.
 */
package app.inapp

import org.json.JSONObject

class InAppStatisticsModel
{
    var timesShowed: Int
    var timesClicked: Int
    var wasDismissed: Boolean?

    constructor(timesShowed : Int, timesClicked : Int, wasDismissed : Boolean?)
    {
        this.timesShowed = timesShowed
        this.timesClicked = timesClicked
        this.wasDismissed = wasDismissed
    }

    constructor(jsonString : String)
    {
        this.timesShowed = 0
        this.timesClicked = 0
        this.wasDismissed = null

        // An empty string yields 0, 0 and null. Any other text must be a valid JSON object, or the
        // JSONObject constructor throws JSONException.
        if(jsonString != "")
        {
            val json = JSONObject(jsonString)
            if(json.has("timesShowed"))
            {
                this.timesShowed = json.getInt("timesShowed")
            }

            if(json.has("timesClicked"))
            {
                this.timesClicked = json.getInt("timesClicked")
            }

            if(json.has("wasDismissed"))
            {
                this.wasDismissed = json.getBoolean("wasDismissed")
            }
        }
    }

    fun toJson(): JSONObject
    {
        var json = JSONObject()
        json.put("timesShowed", timesShowed)
        json.put("timesClicked", timesClicked)
        // A null wasDismissed is omitted, so parsing the output restores it as null rather than
        // false.
        if(wasDismissed != null)
            json.put("wasDismissed", wasDismissed)
        return json
    }

    override fun toString(): String
    {
        return this.toJson().toString()
    }

    companion object
    {
    }
}
