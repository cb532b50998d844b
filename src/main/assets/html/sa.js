// Functions the app calls in its article and news pages (SAWebView.runJavascript).
function $(id) { return document.getElementById(id); }
function show(id, html) { var e = $(id); if (html) e.innerHTML = html; e.style.display = 'block'; }
function initPro() { show('pro'); }
function moreProArticle() { show('more_pro'); }
function learnAboutPro() { show('learn_pro'); }
function signinButton() { show('signin'); }
function addSymbolToPortfolioButton(slug) { show('symbol_btn', '<a href="sa://add_symbol_to_portfolio">Add ' + slug.toUpperCase() + ' to my portfolio</a>'); }
function turnOnSymbolNotiButton(slug) { show('symbol_btn', '<a href="sa://turn_on_symbol_notification">Get ' + slug.toUpperCase() + ' alerts</a>'); }
function addedSymbolToPortfolio(slug, portfolio) { show('symbol_btn', slug.toUpperCase() + ' was added to ' + portfolio); }
function turnedOnSymbolNotification(slug) { show('symbol_btn', slug.toUpperCase() + ' alerts are on'); }
function setTranscriptTitle() { $('title').className = 'transcript'; }
function wrap_tables(scroll) {
  var tables = document.getElementsByTagName('table');
  for (var i = 0; i < tables.length; i++) tables[i].style.display = scroll ? 'block' : 'table';
  for (var i = 0; i < tables.length; i++) tables[i].style.overflowX = scroll ? 'auto' : 'visible';
}
function seeComments() {
  var b = $('buttons');
  if (b && b.getBoundingClientRect().top < window.innerHeight && window.JSInterface2) JSInterface2.see_buttons();
}
