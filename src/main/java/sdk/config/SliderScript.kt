/*
 * Holds a fixed inline script block for an HTML slideshow; its only entry point returns that
 * script unchanged. The script expects the slide elements, matching dot elements and a swipe
 * container to exist in the page before it runs, since it reads them on load and attaches
 * listeners immediately.
 */
package sdk.config

/**
 * Inside the script, plusSlides jumps by an offset and restarts the timer, while currentSlide
 * jumps to a given number without restarting it, so an automatic step may follow in less than a
 * full interval.
 */
object SliderScript {

    /**
     * The script shows one slide at a time using a 1-based slideIndex: showSlides hides every
     * slide, strips the active class from every dot, then shows slide slideIndex-1 and marks its
     * dot, wrapping an index above the slide count to 1 and one below 1 to the count. A timer
     * advances every 10000 ms. A swipe or mouse drag moves forward when it ends left of where it
     * started and back otherwise, then restarts the timer. Example with 3 slides at slide 1: a
     * rightward swipe gives 0, which showSlides wraps to 3.
     */
    private val script = "        <script> \n" +
            "let slideIndex = 1;\n" +
            "showSlides(slideIndex);\n" +
            "let timeSlide = 10000;\n" +
            "\n" +
            "const slider = document.querySelector('.slider-container-actions');\n" +
            "let sliderTotal = document.getElementsByClassName(\"slideshow-item\").length;\n" +
            "let slides = document.getElementsByClassName(\"slideshow-item\");\n" +
            "\n" +
            "var interval = setInterval(() => {\n" +
            "    newSlide();\n" +
            "}, timeSlide);\n" +
            "\n" +
            "var startMove = null;\n" +
            "\n" +
            "slider.addEventListener('touchstart', handleStart, false);\n" +
            "slider.addEventListener('touchend', handleEnd, false);\n" +
            "slider.addEventListener('mousedown', mouseStart);\n" +
            "slider.addEventListener('mouseup', mouseEnd);\n" +
            "\n" +
            "function mouseStart(evt) {\n" +
            "    evt.preventDefault();\n" +
            "    startMove = evt.clientX;\n" +
            "}\n" +
            "\n" +
            "function mouseEnd(evt) {\n" +
            "    evt.preventDefault();\n" +
            "    var endMove = evt.clientX;\n" +
            "    setEndMove(endMove);\n" +
            "}\n" +
            "\n" +
            "function handleStart(evt) {\n" +
            "    evt.preventDefault();\n" +
            "    startMove = evt.touches[0].clientX;\n" +
            "}\n" +
            "function handleEnd(evt) {\n" +
            "    evt.preventDefault();\n" +
            "    var endMove = evt.changedTouches[0].pageX;\n" +
            "    setEndMove(endMove);\n" +
            "}\n" +
            "\n" +
            "function setEndMove(endMove) {\n" +
            "    if (startMove != null) {\n" +
            "        if (startMove > endMove) {\n" +
            "            slideIndex++;\n" +
            "            if (slideIndex > sliderTotal) {\n" +
            "                slideIndex = 1;\n" +
            "            }\n" +
            "        } else {\n" +
            "            if (slideIndex == 0) {\n" +
            "                slideIndex = sliderTotal;\n" +
            "            } else {\n" +
            "                slideIndex--;\n" +
            "            }\n" +
            "        }\n" +
            "        showSlides(slideIndex );\n" +
            "       setNewInterval();\n" +
            "    } \n" +
            "}\n" +
            "  \n" +
            "function plusSlides(n) {\n" +
            "  showSlides(slideIndex += n);\n" +
            "  setNewInterval();\n" +
            "}\n" +
            "\n" +
            "function currentSlide(n) {\n" +
            "  showSlides(slideIndex = n);\n" +
            "  \n" +
            "}\n" +
            "\n" +
            "function setNewInterval() {\n" +
            "  clearInterval(interval);\n" +
            "  interval = setInterval(() => {\n" +
            "    newSlide();\n" +
            "  }, timeSlide);\n" +
            "}\n" +
            "\n" +
            "function newSlide(){\n" +
            "    slideIndex++;\n" +
            "    if (slideIndex > sliderTotal) {\n" +
            "        slideIndex = 1;\n" +
            "    }\n" +
            "    showSlides(slideIndex);\n" +
            "}\n" +
            "\n" +
            "function showSlides(n) {\n" +
            "  let i;\n" +
            "  let slides = document.getElementsByClassName(\"slideshow-item\");\n" +
            "  let dots = document.getElementsByClassName(\"dot\");\n" +
            "  if (n > slides.length) {slideIndex = 1;}    \n" +
            "  if (n < 1) {slideIndex = slides.length;}\n" +
            "  for (i = 0; i < slides.length; i++) {\n" +
            "    slides[i].style.display = \"none\";  \n" +
            "  }\n" +
            "  for (i = 0; i < dots.length; i++) {\n" +
            "    dots[i].className = dots[i].className.replace(\" active\", \"\");\n" +
            "  }\n" +
            "  slides[slideIndex-1].style.display = \"block\";  \n" +
            "  dots[slideIndex-1].className += \" active\";\n" +
            "}\n" +
            "         </script>"

    /**
     * Returns the stored string unchanged, including its opening and closing script tags, so
     * callers can insert it into HTML as it is.
     */
    fun getScript(): String {
        return script
    }
}
