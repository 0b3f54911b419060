// Applies what a page's URL carries: "search" marks the keyword, "position" scrolls to it,
// and "img" (v.html) names the picture to show, without its ".png".
window.addEventListener('load', function () {
	var query = new URLSearchParams(location.search);
	var img = document.getElementById('img');
	if (img && query.get('img')) img.src = query.get('img') + '.png';
	if (query.get('search')) mark(document.body, query.get('search'));
	if (query.get('position')) window.scrollTo(0, parseFloat(query.get('position')));
});

function mark(node, word) {
	if (node.nodeType == Node.TEXT_NODE) {
		var at = node.data.indexOf(word);
		if (at < 0) return;
		var hit = node.splitText(at);
		var rest = hit.splitText(word.length);
		var marked = document.createElement('mark');
		hit.parentNode.replaceChild(marked, hit);
		marked.appendChild(hit);
		mark(rest, word);
	} else if (node.nodeName != 'SCRIPT' && node.nodeName != 'MARK') {
		for (var child = node.firstChild, next; child; child = next) {
			next = child.nextSibling;
			mark(child, word);
		}
	}
}
