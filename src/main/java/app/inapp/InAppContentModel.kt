/*
 * Holds the layout and style of an in-app message: string fields for body, type, image, size,
 * padding and border radius, plus three nested InAppTextStyleModel values for title, button and
 * background colour. It is built either from explicit values or from a JSON object whose keys are
 * the companion constants. toString writes the non-null fields back under those same keys.
 */
package app.inapp

import org.json.JSONObject
import util.JsonObjectParser

class InAppContentModel
{
    //vars
    private var body: String?
    private var type: String?
    private var image: String?
    private var title: InAppTextStyleModel?
    private var width: String?
    private var button: InAppTextStyleModel?
    private var height: String?
    private var padding: String?
    var borderRadius: String?
        private set
    private var backgroundColor: InAppTextStyleModel?

    companion object
    {
        // Key names shared by the JSON constructor and toString, so a change here alters both
        // reading and writing.
        private var bodyKey : String = "body"
        private var typeKey : String = "type"
        private var imageKey : String = "image"
        private var titleKey : String = "title"
        private var widthKey : String = "width"
        private var heightKey : String = "height"
        private var paddingKey : String = "padding"
        private var borderRadiusKey : String = "borderRadius"
        private var buttonKey : String = "button"
        private var backgroundColorKey : String = "backgroundColor"
    }

    //init
    constructor(body : String?, type : String?, image : String?, title : InAppTextStyleModel?, width : String?, button : InAppTextStyleModel?,
                height : String?, padding : String?, borderRadius : String?, backgroundColor : InAppTextStyleModel?)
    {
        this.body = body
        this.type = type
        this.image = image
        this.title = title
        this.width = width
        this.height = height
        this.padding = padding
        this.borderRadius = borderRadius
        this.button = button
        this.backgroundColor = backgroundColor
    }

    constructor(jsonObject: JSONObject?)
    {
        // Every field starts null, so a null jsonObject or a missing key leaves that field null
        // rather than failing.
        this.body = null
        this.type = null
        this.image = null
        this.title = null
        this.width = null
        this.height = null
        this.padding = null
        this.borderRadius = null
        this.button = null
        this.backgroundColor = null

        if(jsonObject != null)
        {
            // Keys are optional, but any exception from getString or JsonObjectParser.parse on a
            // present key propagates out of the constructor.
            if(jsonObject.has(bodyKey))
                this.body = jsonObject.getString(bodyKey)

            if(jsonObject.has(typeKey))
                this.type = jsonObject.getString(typeKey)

            if(jsonObject.has(imageKey))
                this.image = jsonObject.getString(imageKey)

            if(jsonObject.has(titleKey))
                // The raw value goes through JsonObjectParser.parse and the result is wrapped in a
                // text style model. Button and background colour take the same path.
                this.title = InAppTextStyleModel(JsonObjectParser.parse(jsonObject.get(titleKey)))

            if(jsonObject.has(widthKey))
                this.width = jsonObject.getString(widthKey)

            if(jsonObject.has(heightKey))
                this.height = jsonObject.getString(heightKey)

            if(jsonObject.has(paddingKey))
                this.padding = jsonObject.getString(paddingKey)

            if(jsonObject.has(borderRadiusKey))
                this.borderRadius = jsonObject.getString(borderRadiusKey)

            if(jsonObject.has(buttonKey))
                this.button = InAppTextStyleModel(JsonObjectParser.parse(jsonObject.get(buttonKey)))

            // Background colour is only read when the value's text is longer than 7 characters. An
            // empty object "{}" has 2 characters, so it is skipped and backgroundColor stays null.
            if(jsonObject.has(backgroundColorKey) && jsonObject.get(backgroundColorKey).toString().count() > 7)
                this.backgroundColor = InAppTextStyleModel(JsonObjectParser.parse(jsonObject.get(backgroundColorKey)))
        }
    }

    //override
    override fun toString(): String {
        // Nested models are put as their toString text, so title, button and backgroundColor
        // appear in the output as JSON strings, not as nested objects.
        val json = JSONObject()

        // Null fields are left out entirely rather than written as JSON null.
        body?.let {
            json.put(bodyKey, it)
        }

        type?.let {
            json.put(typeKey, it)
        }

        image?.let {
            json.put(imageKey, it)
        }

        title?.let {
            json.put(titleKey, it.toString())
        }

        width?.let {
            json.put(widthKey, it)
        }

        height?.let {
            json.put(heightKey, it)
        }

        padding?.let {
            json.put(paddingKey, it)
        }

        borderRadius?.let {
            json.put(borderRadiusKey, it)
        }

        button?.let {
            json.put(buttonKey, it.toString())
        }

        backgroundColor?.let {
            json.put(backgroundColorKey, it.toString())
        }

        return json.toString()
    }
}
