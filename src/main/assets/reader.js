// Page script of the reader, injected by BakerEpubView into every page once it has loaded.
// Highlights are spans with class "highlight_<cor>" (highlight_yellow, highlight_under, ...) and a
// data-hl id shared by the spans of one highlight. Their places are kept as character offsets in
// the text of the body, so they can be saved and put back on the same page.
(function () {
  if (window.readerJS) return;

  var HL = 'highlight_';
  var COLORS = { yellow: '#fff176', green: '#a5d6a7', blue: '#90caf9', pink: '#f8bbd0',
    red: '#ef9a9a', orange: '#ffcc80', annotation: '#e1bee7' };
  var SIZES = { textSizeOne: '50%', textSizeTwo: '75%', textSizeThree: '100%', textSizeFour: '150%',
    textSizeFive: '200%' };
  var night = false, fontSize = '';

  var style = document.createElement('style');
  style.id = 'readerjs-style';
  (document.head || document.documentElement).appendChild(style);

  function render() {
    var css = '';
    for (var c in COLORS) css += '.' + HL + c + '{background-color:' + COLORS[c] + ';color:#000}';
    css += '.' + HL + 'under{text-decoration:underline}.' + HL + 'dashed{text-decoration:line-through}';
    if (night) css += 'html,body{background-color:#131313 !important;color:#e6e6e6 !important}' +
      'body *:not([data-hl]){background-color:transparent !important;color:inherit !important}';
    if (fontSize) css += 'body{font-size:' + fontSize + ' !important}';
    style.textContent = css;
  }
  render();

  window.hasChanges = false;

  function textNodes() {
    var list = [], walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);
    while (walker.nextNode()) list.push(walker.currentNode);
    return list;
  }

  // Offset of a point of the document in the text of the body.
  function offsetOf(node, offset) {
    var r = document.createRange();
    r.setStart(document.body, 0);
    r.setEnd(node, offset);
    return r.toString().length;
  }

  // Wraps the text from start to end (body text offsets) in spans of one highlight.
  function wrap(start, end, cor, id) {
    var pos = 0;
    textNodes().forEach(function (node) {
      var nodeStart = pos;
      pos += node.length;
      var from = Math.max(start, nodeStart) - nodeStart, to = Math.min(end, pos) - nodeStart;
      // Text outside the range, or only blanks between blocks, stays as it is.
      if (from >= to || !/\S/.test(node.data.substring(from, to))) return;
      var part = from > 0 ? node.splitText(from) : node;
      if (to - from < part.length) part.splitText(to - from);
      var span = document.createElement('span');
      span.className = HL + cor;
      span.setAttribute('data-hl', id);
      part.parentNode.insertBefore(span, part);
      span.appendChild(part);
    });
  }

  function unwrap(span) {
    var parent = span.parentNode;
    while (span.firstChild) parent.insertBefore(span.firstChild, span);
    parent.removeChild(span);
    parent.normalize();
  }

  function spans() {
    return Array.prototype.slice.call(document.querySelectorAll('span[data-hl]'));
  }

  // One entry per highlight: {id, cor, start, end, text, pos}.
  function groups() {
    var byId = {}, list = [];
    spans().forEach(function (span) {
      var id = span.getAttribute('data-hl');
      var start = offsetOf(span, 0), end = start + span.textContent.length;
      var g = byId[id];
      if (!g) {
        g = byId[id] = { id: parseInt(id, 10), cor: span.className, start: start, end: end, text: '',
          pos: span.getBoundingClientRect().top + window.scrollY };
        list.push(g);
      }
      g.start = Math.min(g.start, start);
      g.end = Math.max(g.end, end);
      g.text += span.textContent;
    });
    return list;
  }

  function selectionRange() {
    var sel = window.getSelection();
    if (!sel || sel.rangeCount === 0 || sel.isCollapsed) return null;
    return sel.getRangeAt(0);
  }

  window.readerJS = {
    // cor is the colour or style name: yellow, green, blue, pink, red, orange, under, dashed.
    highlightSelection: function (cor) {
      var range = selectionRange();
      if (!range) return;
      var start = offsetOf(range.startContainer, range.startOffset);
      var end = offsetOf(range.endContainer, range.endOffset);
      var id = spans().reduce(function (max, s) {
        return Math.max(max, parseInt(s.getAttribute('data-hl'), 10));
      }, 0) + 1;
      wrap(start, end, cor, id);
      window.getSelection().removeAllRanges();
      window.hasChanges = true;
    },

    // Removes every highlight that the selection touches.
    unHighlightSelection: function () {
      var range = selectionRange();
      if (!range) return;
      var ids = {};
      spans().forEach(function (s) { if (range.intersectsNode(s)) ids[s.getAttribute('data-hl')] = true; });
      spans().forEach(function (s) { if (ids[s.getAttribute('data-hl')]) unwrap(s); });
      window.getSelection().removeAllRanges();
      window.hasChanges = true;
    },

    // The page's highlights as JSON text, for setHighlights.
    getHighlights: function () {
      return JSON.stringify(groups().map(function (g) {
        return { id: g.id, cor: g.cor.substring(HL.length), start: g.start, end: g.end };
      }));
    },

    // Replaces the page's highlights with those of getHighlights' JSON text.
    setHighlights: function (json) {
      spans().forEach(unwrap);
      var list = typeof json === 'string' ? JSON.parse(json || '[]') : json;
      list.forEach(function (h) { wrap(h.start, h.end, h.cor, h.id); });
    },

    // For the highlight list: [{id, text, cor: "highlight_<cor>", pos: top in the page}].
    summaryHighlights: function () {
      return JSON.stringify(groups().map(function (g) {
        return { id: g.id, text: g.text, cor: g.cor, pos: g.pos };
      }));
    },

    copy: function () {
      var text = window.getSelection().toString();
      document.execCommand('copy');
      return text;
    },

    // Puts back the answers that getAllResponsesAndAnnotations gave, field by field.
    setResponses: function (json) {
      var values = JSON.parse(json);
      fields().forEach(function (f, i) { if (i < values.length) f.value = values[i]; });
    }
  };

  function fields() {
    return Array.prototype.slice.call(document.querySelectorAll('textarea, input[type=text], input:not([type])'));
  }

  document.addEventListener('input', function () { window.hasChanges = true; }, true);

  window.nightMode = function (on) {
    night = !!on;
    render();
  };
  window.nightModeView = window.nightMode;
  window.nightModeWebView = window.nightMode;

  // A size name of the font menu (textSizeOne ... textSizeFive) or a CSS size such as "18px".
  window.setFontSize = function (size) {
    fontSize = SIZES[size] || size;
    render();
  };

  // Types text into the focused field at the caret.
  window.pasteText = function (text) {
    var el = document.activeElement;
    if (el && (el.tagName === 'TEXTAREA' || el.tagName === 'INPUT')) {
      var s = el.selectionStart, e = el.selectionEnd;
      el.value = el.value.substring(0, s) + text + el.value.substring(e);
      el.selectionStart = el.selectionEnd = s + text.length;
      window.hasChanges = true;
    } else if (el && el.isContentEditable) {
      document.execCommand('insertText', false, text);
      window.hasChanges = true;
    }
  };

  // The page as a document, with its highlights and without the reader's own style.
  window.getHTML = function () {
    var root = document.documentElement.cloneNode(true);
    var own = root.querySelector('#readerjs-style');
    if (own) own.parentNode.removeChild(own);
    if (document.contentType === 'text/html') return '<!DOCTYPE html>\n' + root.outerHTML;
    return '<?xml version="1.0" encoding="utf-8"?>\n' + new XMLSerializer().serializeToString(root);
  };

  // The answers typed into the page's fields, as JSON text.
  window.getAllResponsesAndAnnotations = function () {
    return JSON.stringify(fields().map(function (f) { return f.value; }));
  };
})();
