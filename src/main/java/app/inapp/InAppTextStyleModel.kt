/*
 * Holds a text style: size, text and four colour channels, all kept as strings. It is filled from
 * explicit values or from JSON with "size", "text" and a nested "color" object. toString writes
 * the same shape back, leaving out null fields.
 */
package app.inapp

import org.json.JSONObject

class InAppTextStyleModel
{
    //vars
    private var size: String?
    private var text: String?
    private var alpha: String?
    private var blue: String?
    private var green: String?
    private var red: String?

    companion object
    {
        private val SIZE_KEY = "size"
        private val TEXT_KEY = "text"
        private val COLOR_KEY = "color"
        private val ALPHA_KEY = "a"
        private val RED_KEY = "r"
        private val GREEN_KEY = "g"
        private val BLUE_KEY = "b"
    }

    //init
    constructor(size : String?, text : String?, alpha : String?,
                blue : String?, green : String?, red : String?)
    {
        this.size = size
        this.text = text
        this.alpha = alpha
        this.red = red
        this.green = green
        this.blue = blue
    }

    constructor(jsonObject: JSONObject?)
    {
        // All fields start null, so a null object or an absent key leaves them null.
        this.size = null
        this.text = null
        this.alpha = null
        this.red = null
        this.green = null
        this.blue = null

        jsonObject?.let {
            if(it.has(SIZE_KEY))
            {
                this.size = it.getString(SIZE_KEY)
            }

            if(it.has(TEXT_KEY))
            {
                this.text = it.getString(TEXT_KEY)
            }

            if(jsonObject.has(COLOR_KEY))
            {
                jsonObject.get(COLOR_KEY)?.let {
                    // Channels are read only when "color" holds a nested object. A plain string
                    // value is ignored and every channel stays null.
                    if(it is JSONObject)
                    {
                        if(it.has(ALPHA_KEY))
                        {
                            this.alpha = it.getString(ALPHA_KEY)
                        }

                        if(it.has(RED_KEY))
                        {
                            this.red = it.getString(RED_KEY)
                        }

                        if(it.has(GREEN_KEY))
                        {
                            this.green = it.getString(GREEN_KEY)
                        }

                        if(it.has(BLUE_KEY))
                        {
                            this.blue = it.getString(BLUE_KEY)
                        }
                    }
                }
            }
        }
    }

    //override
    override fun toString(): String {
        // Channels are written inside "color" as "a", "b", "g", "r", where the JSON constructor
        // reads them.
        val json = JSONObject()
        val color = JSONObject()

        size?.let {
            json.put("size", it)
        }
        text?.let {
            json.put("text", it)
        }

        alpha?.let {
            color.put("a", it)
        }

        blue?.let {
            color.put("b", it)
        }

        green?.let {
            color.put("g", it)
        }

        red?.let {
            color.put("r", it)
        }
        // With no channel set, the "color" key is left out, so a style with only size and text
        // serializes without it.
        if (color.length() > 0) json.put(COLOR_KEY, color)

        return json.toString()
    }
}
